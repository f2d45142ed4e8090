// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;

/** The stub of an import specifier, made from the specifier. */
public class ES6ImportSpecifierStubImpl extends JSStubBase<ES6ImportSpecifier> implements ES6ImportSpecifierStub {
  /**
   * Reads names from the specifier; platform stubs store them.
   */
  public ES6ImportSpecifierStubImpl(ES6ImportSpecifier psi, StubElement parent, IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  @Override
  public String getReferenceName() {
    return getPsi().getReferenceName();
  }

  @Override
  public String getDeclaredName() {
    return getPsi().getDeclaredName();
  }
}
