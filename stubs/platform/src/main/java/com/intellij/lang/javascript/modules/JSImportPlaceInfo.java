// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

/** Where an import is to be added: the place that needs the name, its file, its module, and what kind of import fits. */
public final class JSImportPlaceInfo {
  /** What an import at the place may be: anything, a named specifier only, a default binding only, or a tag name. */
  public enum ImportContext {
    SIMPLE, SPECIFIER, BINDING, TAG
  }

  private final PsiElement myPlace;
  private final ImportContext myImportContext;

  public JSImportPlaceInfo(PsiElement place) {
    this(place, ImportContext.SIMPLE);
  }

  public JSImportPlaceInfo(PsiElement place, ImportContext importContext) {
    myPlace = place;
    myImportContext = importContext;
  }

  public PsiElement getPlace() {
    return myPlace;
  }

  public VirtualFile getFile() {
    return myPlace.getContainingFile().getVirtualFile();
  }

  /** The module the place is in. */
  public JSElement getContainer() {
    return ES6PsiUtil.getExportScope(myPlace);
  }

  public ImportContext importContext() {
    return myImportContext;
  }
}
