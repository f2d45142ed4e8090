// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

/** A written type. */
public interface JSTypeDeclaration extends JSElement {
  /** The type written. */
  JSType getJSType();
}
