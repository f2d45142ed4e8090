// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.psi.PsiElement;

/** Takes the elements a module exports; returns false to stop. */
public interface JSModuleElementsProcessor {
  boolean process(PsiElement element);
}
