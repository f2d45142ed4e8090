// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiPolyVariantReference;

/** A specifier of an import declaration. */
public interface ES6ImportSpecifier extends ES6ImportExportSpecifier, PsiPolyVariantReference {
  ES6ImportSpecifierAlias getAlias();
}
