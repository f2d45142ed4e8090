// Stand-in of the host's API, written from this project's callers.
package com.intellij.grazie.grammar.strategy;

import com.intellij.psi.PsiElement;

/** The grammar checker's strategy extension: which PSI it reads, and which parts it skips or absorbs. */
public interface BaseGrammarCheckingStrategy {
  boolean isMyContextRoot(PsiElement element);

  default boolean isStealth(PsiElement element) {
    return false;
  }

  default boolean isAbsorb(PsiElement element) {
    return false;
  }
}
