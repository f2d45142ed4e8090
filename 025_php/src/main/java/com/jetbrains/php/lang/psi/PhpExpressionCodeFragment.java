package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiElement;

/** A PHP expression typed by the user outside any file, read in the context of an element. */
public interface PhpExpressionCodeFragment extends PhpFile {
  /**
   * The element whose context the expression is read in.
   */
  PsiElement getContext();
}
