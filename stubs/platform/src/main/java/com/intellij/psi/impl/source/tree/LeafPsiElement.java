// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A token: its own tree node and its own PSI. */
public class LeafPsiElement implements PsiElement, ASTNode {
  private final IElementType myType;
  private final CharSequence myText;
  private PsiElement myParent;

  public LeafPsiElement(IElementType type, CharSequence text) {
    myType = type;
    myText = text;
  }

  @Override
  public IElementType getElementType() {
    return myType;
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
  public PsiElement getParent() {
    return myParent;
  }

  public void setParent(PsiElement parent) {
    myParent = parent;
  }

  @Override
  public String toString() {
    return "PsiElement(" + myType + ")";
  }
}
