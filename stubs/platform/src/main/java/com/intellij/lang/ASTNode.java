// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public interface ASTNode {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  IElementType getElementType();

  String getText();

  PsiElement getPsi();

  default ASTNode getTreeParent() {
    PsiElement parent = getPsi().getParent();
    return parent == null ? null : parent.getNode();
  }

  default ASTNode getFirstChildNode() {
    PsiElement child = getPsi().getFirstChild();
    return child == null ? null : child.getNode();
  }

  default ASTNode getLastChildNode() {
    PsiElement child = getPsi().getLastChild();
    return child == null ? null : child.getNode();
  }

  default ASTNode getTreeNext() {
    PsiElement next = getPsi().getNextSibling();
    return next == null ? null : next.getNode();
  }

  default ASTNode getTreePrev() {
    PsiElement prev = getPsi().getPrevSibling();
    return prev == null ? null : prev.getNode();
  }

  /** The child nodes, tokens too, of the types in the filter (all for null). */
  default ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (PsiElement child = getPsi().getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node != null && (filter == null || filter.contains(node.getElementType()))) result.add(node);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default ASTNode findChildByType(IElementType type) {
    for (ASTNode child : getChildren(null)) if (child.getElementType() == type) return child;
    return null;
  }

  default TextRange getTextRange() {
    return getPsi().getTextRange();
  }

  default int getStartOffset() {
    return getTextRange().getStartOffset();
  }

  default int getTextLength() {
    return getText().length();
  }

  default CharSequence getChars() {
    return getText();
  }

  default boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  /** Removes the children from the first one up to, not including, the one that stays (to the last child when null); trees that can change override it. */
  default void removeRange(ASTNode firstNodeToRemove, ASTNode firstNodeToKeep) {
    throw new UnsupportedOperationException("Read-only node: " + this);
  }

  /** Replaces a child node by another; trees that can change override it. */
  default void replaceChild(ASTNode oldChild, ASTNode newChild) {
    throw new UnsupportedOperationException("Read-only node: " + this);
  }

  default ASTNode findChildByType(TokenSet types) {
    for (ASTNode child : getChildren(types)) return child;
    return null;
  }

  /** The first child of one of the types at or after the anchor. */
  default ASTNode findChildByType(TokenSet types, ASTNode anchor) {
    for (ASTNode child = anchor; child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) return child;
    }
    return null;
  }
}
