// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public class InsertionContext {
  private final PsiFile myFile;
  private final int myStartOffset;
  private int myTailOffset;

  public InsertionContext(PsiFile file, int startOffset, int tailOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myTailOffset = tailOffset;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getTailOffset() {
    return myTailOffset;
  }

  public void setTailOffset(int tailOffset) {
    myTailOffset = tailOffset;
  }

  /** The document of the file completed in; null for a file without one. */
  public com.intellij.openapi.editor.Document getDocument() {
    return myFile.getProject() == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(myFile.getProject()).getDocument(myFile);
  }
}
