// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;

/** Makes files writable before they are changed. */
public class FileModificationService {
  public static FileModificationService getInstance() {
    return ApplicationManager.getApplication().getService(FileModificationService.class);
  }

  /** Whether every element's file may be changed; files of the stand-in host are writable when valid. */
  public boolean preparePsiElementsForWrite(PsiElement... elements) {
    for (PsiElement element : elements) if (element != null && !element.isValid()) return false;
    return true;
  }

  /** Whether the file may be changed: it is valid and writable. */
  public boolean prepareFileForWrite(com.intellij.psi.PsiFile file) {
    return file != null && file.isValid() && file.isWritable();
  }
}
