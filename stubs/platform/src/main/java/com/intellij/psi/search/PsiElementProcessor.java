// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

/** Takes elements one by one; false stops the walk. */
@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(T element);
}
