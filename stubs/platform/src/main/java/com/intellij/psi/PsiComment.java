// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;

public interface PsiComment extends PsiElement {
  default IElementType getTokenType() {
    return getNode().getElementType();
  }
}
