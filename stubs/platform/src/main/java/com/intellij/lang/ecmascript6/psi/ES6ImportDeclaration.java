// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** {@code import a, {b, c as d} from "m"}. */
public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  ES6ImportSpecifier[] getImportSpecifiers();

  ES6ImportedBinding[] getImportedBindings();
}
