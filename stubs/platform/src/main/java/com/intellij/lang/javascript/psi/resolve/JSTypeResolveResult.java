// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

import java.util.List;

/** The declarations a type name resolves to. */
public class JSTypeResolveResult {
  private final List<PsiElement> myElements;

  public JSTypeResolveResult(List<? extends PsiElement> elements) {
    myElements = List.copyOf(elements);
  }

  public List<PsiElement> getElements() {
    return myElements;
  }
}
