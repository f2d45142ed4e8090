// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;

/** How an element is imported from a module: under which name, exported under which, by which kind of import. */
public final class JSImportedElementDescriptor {
  private final String myImportedName;
  private final String myExportedName;
  private final ES6ImportExportDeclaration.ImportExportPrefixKind myPrefixKind;
  private final JSImportExportType myImportType;

  public JSImportedElementDescriptor(String importedName, String exportedName, ES6ImportExportDeclaration.ImportExportPrefixKind prefixKind,
                                     JSImportExportType importType) {
    myImportedName = importedName;
    myExportedName = exportedName;
    myPrefixKind = prefixKind;
    myImportType = importType;
  }

  public String getImportedName() {
    return myImportedName;
  }

  public String getExportedName() {
    return myExportedName;
  }

  public ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() {
    return myPrefixKind;
  }

  public JSImportExportType getImportType() {
    return myImportType;
  }
}
