// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

/** An import or export declaration. */
public interface ES6ImportExportDeclaration extends JSElement {
  /** What an import or export declaration imports: values, or types only. */
  enum ImportExportPrefixKind {
    IMPORT, TYPE, TYPEOF
  }

  ES6FromClause getFromClause();

  ImportExportPrefixKind getImportExportPrefixKind();
}
