package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

/** Replaces an if/else that assigns one variable with a ternary; its helper tells variables taken by reference. */
public final class PhpReplaceIfWithTernaryIntention {
  private PhpReplaceIfWithTernaryIntention() {
  }

  /** Whether the variable is written with {@code &} before it, as in {@code use (&$f)}. */
  public static boolean isPassedByReference(Variable variable) {
    // Blank siblings are skipped, so "& $f" counts as well as "&$f".
    PsiElement prev = variable.getPrevSibling();
    while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
    return prev != null && "&".equals(prev.getText());
  }
}
