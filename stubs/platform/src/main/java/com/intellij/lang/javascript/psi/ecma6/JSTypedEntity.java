// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

/** An element whose type is written in it. */
public interface JSTypedEntity extends JSElement {
  JSType getJSType();
}
