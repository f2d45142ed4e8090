// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Arrays;

/** The editor that shows an element. */
public final class PsiEditorUtil {
  private PsiEditorUtil() {
  }

  /** The selected text editor when it shows the element's file; else null. */
  public static Editor findEditor(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    FileEditorManager manager = FileEditorManager.getInstance(element.getProject());
    // Only the one selected text editor is found here, unlike the host.
    return Arrays.asList(manager.getSelectedFiles()).contains(virtualFile) ? manager.getSelectedTextEditor() : null;
  }
}
