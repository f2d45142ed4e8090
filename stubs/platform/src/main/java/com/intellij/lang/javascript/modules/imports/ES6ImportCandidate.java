// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

/** An exported element offered for an ES6 import at a place. */
public class ES6ImportCandidate implements JSImportCandidate {
  private final String myName;
  private final JSElement myElement;
  private final PsiElement myPlace;
  private final JSImportPlaceInfo.ImportContext myImportContext;
  private final boolean myUseImport;

  public ES6ImportCandidate(String name, JSElement element, PsiElement place, JSImportPlaceInfo.ImportContext importContext, boolean useImport) {
    myName = name;
    myElement = element;
    myPlace = place;
    myImportContext = importContext;
    myUseImport = useImport;
  }

  @Override
  public String getName() {
    return myName;
  }

  /** The module is the file of the element, named relative to the place when the import is written. */
  @Override
  public String getContainerText() {
    return null;
  }

  @Override
  public JSElement getElement() {
    return myElement;
  }

  public PsiElement getPlace() {
    return myPlace;
  }

  public JSImportPlaceInfo.ImportContext getImportContext() {
    return myImportContext;
  }

  /** Whether the candidate is imported with an import declaration rather than only offered by name. */
  public boolean isUseImport() {
    return myUseImport;
  }
}
