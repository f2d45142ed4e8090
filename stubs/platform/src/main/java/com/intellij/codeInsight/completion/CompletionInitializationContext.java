// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public class CompletionInitializationContext {
  private final PsiFile myFile;
  private final CompletionType myCompletionType;
  /**
   * The default dummy identifier text differs from the platform's own, so code that matches the
   * platform's text will not find this one.
   */
  private String myDummyIdentifier = "DUMMY_IDENTIFIER ";

  public CompletionInitializationContext(PsiFile file, CompletionType completionType) {
    this(file, completionType, 0);
  }

  /** Completion at the caret offset startOffset of the file. */
  public CompletionInitializationContext(PsiFile file, CompletionType completionType, int startOffset) {
    myFile = file;
    myCompletionType = completionType;
    myStartOffset = startOffset;
  }

  private final int myStartOffset;

  public int getStartOffset() {
    return myStartOffset;
  }

  public com.intellij.openapi.project.Project getProject() {
    return myFile.getProject();
  }

  public PsiFile getFile() {
    return myFile;
  }

  public CompletionType getCompletionType() {
    return myCompletionType;
  }

  public String getDummyIdentifier() {
    return myDummyIdentifier;
  }

  public void setDummyIdentifier(String dummyIdentifier) {
    myDummyIdentifier = dummyIdentifier;
  }
}
