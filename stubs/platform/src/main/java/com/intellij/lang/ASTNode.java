// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();

  String getText();

  PsiElement getPsi();
}
