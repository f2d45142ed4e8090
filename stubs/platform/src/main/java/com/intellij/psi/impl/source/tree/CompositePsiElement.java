// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/** A tree node with children; its text is the children's text joined. */
public class CompositePsiElement extends TreeElement {
  protected final List<PsiElement> myChildren = new ArrayList<>();
  private final ASTNode myNode = new ASTNode() {
    @Override
    public IElementType getElementType() {
      return CompositePsiElement.this.getElementType();
    }

    @Override
    public String getText() {
      return CompositePsiElement.this.getText();
    }

    @Override
    public PsiElement getPsi() {
      return CompositePsiElement.this;
    }
  };

  public CompositePsiElement(IElementType type) {
    super(type);
  }

  /** Appends children, making this their parent; returns this for chaining. */
  public CompositePsiElement addChildren(PsiElement... children) {
    for (PsiElement child : children) {
      if (child instanceof TreeElement) ((TreeElement)child).setParent(this);
      myChildren.add(child);
    }
    return this;
  }

  @Override
  public ASTNode getNode() {
    return myNode;
  }

  @Override
  public PsiElement[] getChildren() {
    return myChildren.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (PsiElement child : myChildren) text.append(child.getText());
    return text.toString();
  }
}
