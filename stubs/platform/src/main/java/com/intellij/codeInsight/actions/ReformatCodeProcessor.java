// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.actions;

import com.intellij.psi.PsiFile;

/**
 * Reformats a file with its language's code style. The host's formatter engine is not rebuilt in the stand-in host,
 * so a run leaves the text as it is.
 */
public class ReformatCodeProcessor {
  private final PsiFile myFile;

  public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
    myFile = file;
  }

  public void runWithoutProgress() {
  }
}
