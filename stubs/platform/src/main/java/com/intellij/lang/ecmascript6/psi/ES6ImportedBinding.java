// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

/** The default binding {@code a} of {@code import a from "m"}. */
public interface ES6ImportedBinding extends ES6ImportExportDeclarationPart {
}
