// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

/** A part of an import or export declaration that names something. */
public interface ES6ImportExportDeclarationPart extends JSPsiElementBase {
  ES6ImportExportDeclaration getDeclaration();
}
