// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.lang.ASTNode;

/** A node of the host's program structure tree; stand-in PSI trees are built by hand. */
public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  String getText();

  PsiElement getParent();
}
