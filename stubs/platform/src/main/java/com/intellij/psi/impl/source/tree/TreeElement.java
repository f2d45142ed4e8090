// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** A node of a hand-built tree: leaves hold text, composites hold children. */
public abstract class TreeElement implements PsiElement {
  private final IElementType myType;
  private PsiElement myParent;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  public IElementType getElementType() {
    return myType;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  public void setParent(PsiElement parent) {
    myParent = parent;
  }

  /** The parent's children, tokens too: all the children of a composite parent, whatever its getChildren() leaves out. */
  private java.util.List<PsiElement> siblings() {
    if (myParent instanceof CompositePsiElement) return ((CompositePsiElement)myParent).myChildren;
    return myParent == null ? java.util.List.of() : java.util.Arrays.asList(myParent.getChildren());
  }

  @Override
  public PsiElement getNextSibling() {
    java.util.List<PsiElement> siblings = siblings();
    int index = indexIn(siblings);
    return index < 0 || index == siblings.size() - 1 ? null : siblings.get(index + 1);
  }

  @Override
  public PsiElement getPrevSibling() {
    java.util.List<PsiElement> siblings = siblings();
    int index = indexIn(siblings);
    return index <= 0 ? null : siblings.get(index - 1);
  }

  @Override
  public int getStartOffsetInParent() {
    int offset = 0;
    for (PsiElement sibling : siblings()) {
      if (sibling == this) return offset;
      offset += sibling.getTextLength();
    }
    return offset;
  }

  private int indexIn(java.util.List<PsiElement> siblings) {
    for (int i = 0; i < siblings.size(); i++) if (siblings.get(i) == this) return i;
    return -1;
  }

  @Override
  public com.intellij.openapi.util.TextRange getTextRange() {
    return PsiElement.super.getTextRange();
  }

  @Override
  public int getTextLength() {
    return PsiElement.super.getTextLength();
  }

  @Override
  public boolean textContains(char c) {
    return PsiElement.super.textContains(c);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }

  /** Takes the element out of its parent's children. */
  @Override
  public void delete() {
    if (!(myParent instanceof CompositePsiElement)) throw new UnsupportedOperationException("No parent to delete from: " + this);
    ((CompositePsiElement)myParent).deleteChildRange(this, this);
  }

  /** Puts the new element in this one's place among its parent's children. */
  @Override
  public PsiElement replace(PsiElement newElement) {
    if (!(myParent instanceof CompositePsiElement)) throw new UnsupportedOperationException("No parent to replace in: " + this);
    ((CompositePsiElement)myParent).replaceChild(this, newElement);
    return newElement;
  }
}
