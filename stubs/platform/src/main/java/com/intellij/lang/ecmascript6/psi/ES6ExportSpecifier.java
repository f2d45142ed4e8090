// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** A specifier of an export declaration. */
public interface ES6ExportSpecifier extends ES6ImportExportSpecifier {
  ES6ExportSpecifierAlias getAlias();
}
