// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiFile;

/** What an evaluation of types runs in: the file it starts from, and whether it may read trees beyond stubs. */
public class JSEvaluateContext {
  private final PsiFile myFile;
  private final boolean myAstAccessForbidden;

  public JSEvaluateContext(PsiFile file) {
    this(file, false);
  }

  private JSEvaluateContext(PsiFile file, boolean astAccessForbidden) {
    myFile = file;
    myAstAccessForbidden = astAccessForbidden;
  }

  public PsiFile getTargetFile() {
    return myFile;
  }

  public boolean isAstAccessForbidden() {
    return myAstAccessForbidden;
  }

  public JSEvaluateContext withAstAccessForbidden() {
    return new JSEvaluateContext(myFile, true);
  }
}
