// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.descriptor;

import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

public class CssFunctionDescriptorStub implements CssFunctionDescriptor {
  private final String myName;
  private final CssValueDescriptor myValueDescriptor;
  private final CssTermType myType;

  public CssFunctionDescriptorStub(String name, CssValueDescriptor valueDescriptor, CssTermType type) {
    myName = name;
    myValueDescriptor = valueDescriptor;
    myType = type;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public CssValueDescriptor getValueDescriptor() {
    return myValueDescriptor;
  }

  @Override
  public CssTermType getType() {
    return myType;
  }
}
