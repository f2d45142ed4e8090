// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A spread in an argument or element list. */
public interface JSSpreadType extends JSSpreadOrRestType {
  JSType getComponentType();
}
