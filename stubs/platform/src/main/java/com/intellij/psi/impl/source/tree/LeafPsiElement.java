// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A token: its own tree node and its own PSI. */
public class LeafPsiElement extends TreeElement implements ASTNode {
  private final CharSequence myText;

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public String getText() {
    return myText.toString();
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }
}
