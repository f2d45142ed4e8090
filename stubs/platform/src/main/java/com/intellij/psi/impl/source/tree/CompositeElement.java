// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** The tree node of a {@link CompositePsiElement}: its type and text, with the children and parent of its PSI. */
public class CompositeElement implements ASTNode {
  private final CompositePsiElement myPsi;

  public CompositeElement(CompositePsiElement psi) {
    myPsi = psi;
  }

  @Override
  public IElementType getElementType() {
    return myPsi.getElementType();
  }

  @Override
  public String getText() {
    return myPsi.getText();
  }

  @Override
  public PsiElement getPsi() {
    return myPsi;
  }

  /** Adds the node as the last child. */
  public void addChild(ASTNode child) {
    myPsi.addChildren(child.getPsi());
  }

  @Override
  public void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    PsiElement last = firstNodeToKeep == null ? myPsi.getLastChild() : firstNodeToKeep.getPsi().getPrevSibling();
    if (last != null) myPsi.deleteChildRange(firstNodeToRemove.getPsi(), last);
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    myPsi.replaceChild(oldChild.getPsi(), newChild.getPsi());
  }

  @Override
  public String toString() {
    return "CompositeElement(" + getElementType() + ")";
  }
}
