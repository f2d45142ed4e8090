// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A spread or rest type: {@code ...T}. */
public interface JSSpreadOrRestType extends JSType {
  JSType getInnerType();
}
