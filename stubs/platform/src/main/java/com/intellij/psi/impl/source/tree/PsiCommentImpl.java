// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
  public PsiCommentImpl(IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    visitor.visitComment(this);
  }
}
