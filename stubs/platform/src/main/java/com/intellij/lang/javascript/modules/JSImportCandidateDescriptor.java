// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;

/** A candidate known by the import it makes: module, imported and exported name, kind; the element is found on demand. */
public abstract class JSImportCandidateDescriptor implements JSImportCandidate {
  private final SourceType mySourceType;
  private final String myModuleName;
  private final String myImportedName;
  private final String myExportedName;
  private final ES6ImportExportDeclaration.ImportExportPrefixKind myPrefixKind;
  private final JSImportExportType myImportType;

  protected JSImportCandidateDescriptor(SourceType sourceType, String moduleName, String importedName, String exportedName,
                                        ES6ImportExportDeclaration.ImportExportPrefixKind prefixKind, JSImportExportType importType) {
    mySourceType = sourceType;
    myModuleName = moduleName;
    myImportedName = importedName;
    myExportedName = exportedName;
    myPrefixKind = prefixKind;
    myImportType = importType;
  }

  public SourceType getSourceType() {
    return mySourceType;
  }

  @Override
  public String getName() {
    return myImportedName;
  }

  @Override
  public String getContainerText() {
    return myModuleName;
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
