// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** {@code export default x}. */
public interface ES6ExportDefaultAssignment extends JSExportAssignment {
}
