// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

/** An export assignment: {@code export default x} or {@code export = x}. */
public interface JSExportAssignment extends JSElement {
  /** The exported element as the stub holds it; null when the exported value is not an element of its own. */
  JSElement getStubSafeElement();

  /** The name the assignment exports when it is a plain reference; null otherwise. */
  String getInitializerReference();

  JSType getJSType();
}
