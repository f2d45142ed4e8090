// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** What a linter runs on: a file, its current text (unsaved changes included), and the linter's settings. */
public class JSLinterInput<S> {
  private final PsiFile myPsiFile;
  private final String myFileContent;
  private final S myState;

  protected JSLinterInput(PsiFile psiFile, String fileContent, S state) {
    myPsiFile = psiFile;
    myFileContent = fileContent;
    myState = state;
  }

  /** The input of the file: the text of its open document, or else of the file. */
  public static <S> JSLinterInput<S> create(PsiFile psiFile, S state) {
    Document document = psiFile.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getCachedDocument(psiFile.getVirtualFile());
    return new JSLinterInput<>(psiFile, document != null ? document.getText() : psiFile.getText(), state);
  }

  public PsiFile getPsiFile() {
    return myPsiFile;
  }

  public VirtualFile getVirtualFile() {
    return myPsiFile.getVirtualFile();
  }

  public Project getProject() {
    return myPsiFile.getProject();
  }

  public String getFileContent() {
    return myFileContent;
  }

  public S getState() {
    return myState;
  }
}
