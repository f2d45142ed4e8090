// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;

/** {@code export = a}. */
public interface TypeScriptExportAssignment extends JSExportAssignment {
}
