// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** A specifier {@code a as b} in braces. */
public interface ES6ImportExportSpecifier extends ES6ImportExportDeclarationPart {
  /** The name imported or exported, as written before {@code as}. */
  String getReferenceName();

  /** The name this specifier declares in the importing module. */
  String getDeclaredName();
}
