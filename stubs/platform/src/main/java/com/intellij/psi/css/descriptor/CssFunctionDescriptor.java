// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.descriptor;

import com.intellij.psi.css.CssTermType;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;

/** A CSS function: its name, the arguments it takes and the kind of value it gives. */
public interface CssFunctionDescriptor {
  String getName();

  CssValueDescriptor getValueDescriptor();

  CssTermType getType();
}
