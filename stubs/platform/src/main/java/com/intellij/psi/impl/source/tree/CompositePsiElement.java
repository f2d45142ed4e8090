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
  private final ASTNode myNode = new CompositeElement(this);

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

  /** Puts the new child in the old one's place. */
  public void replaceChild(PsiElement oldChild, PsiElement newChild) {
    int index = myChildren.indexOf(oldChild);
    if (index < 0) throw new IllegalArgumentException(oldChild + " is no child of " + this);
    myChildren.set(index, newChild);
    if (newChild instanceof TreeElement) ((TreeElement)newChild).setParent(this);
  }

  @Override
  public PsiElement add(PsiElement element) {
    addChildren(element);
    return element;
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? 0 : myChildren.indexOf(anchor);
    if (index < 0) throw new IllegalArgumentException(anchor + " is no child of " + this);
    myChildren.add(index, element);
    if (element instanceof TreeElement) ((TreeElement)element).setParent(this);
    return element;
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? myChildren.size() : myChildren.indexOf(anchor) + 1;
    if (index == 0 && anchor != null) throw new IllegalArgumentException(anchor + " is no child of " + this);
    myChildren.add(index, element);
    if (element instanceof TreeElement) ((TreeElement)element).setParent(this);
    return element;
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    int from = myChildren.indexOf(first);
    int to = myChildren.indexOf(last);
    if (from < 0 || to < from) throw new IllegalArgumentException("No range of children from " + first + " to " + last);
    myChildren.subList(from, to + 1).clear();
  }
}
