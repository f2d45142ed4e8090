// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public final class TargetElementUtil {
  private TargetElementUtil() {
  }

  /** The reference at the editor's caret: that of the element there or of one of its parents. */
  public static PsiReference findReference(Editor editor) {
    if (editor.getProject() == null) return null;
    PsiFile file = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    if (file == null) return null;
    int offset = editor.getCaretModel().getOffset();
    for (PsiElement element = file.findElementAt(offset); element != null && element != file; element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference != null) return reference;
    }
    return null;
  }
}
