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

  /** The first of all the children, tokens too (subclasses may leave tokens out of getChildren()). */
  @Override
  public PsiElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  @Override
  public PsiElement getLastChild() {
    return myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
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
    psiChanged();
  }

  /** Called after the subtree changed, for PSI that caches what it computed from it. */
  public void subtreeChanged() {
  }

  /**
   * An edit of the tree is a change of PSI: the element and its parents up to the file hear that their subtree changed,
   * and the PSI manager of the element's project counts it and tells the project's listeners; outside a project it counts
   * as a change of any PSI.
   */
  protected void psiChanged() {
    for (PsiElement element = this; element != null; element = element instanceof com.intellij.psi.PsiFile ? null : element.getParent()) {
      if (element instanceof CompositePsiElement) ((CompositePsiElement)element).subtreeChanged();
    }
    com.intellij.openapi.project.Project project = getProject();
    com.intellij.psi.PsiManager manager = project == null ? null : com.intellij.psi.PsiManager.getInstance(project);
    if (manager != null) manager.incModificationCount();
    else com.intellij.psi.util.PsiModificationTracker.AnyPsiChange.TRACKER.incModificationCount();
  }

  @Override
  public PsiElement add(PsiElement element) {
    addChildren(element);
    psiChanged();
    return element;
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? 0 : myChildren.indexOf(anchor);
    if (index < 0) throw new IllegalArgumentException(anchor + " is no child of " + this);
    myChildren.add(index, element);
    if (element instanceof TreeElement) ((TreeElement)element).setParent(this);
    psiChanged();
    return element;
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    int index = anchor == null ? myChildren.size() : myChildren.indexOf(anchor) + 1;
    if (index == 0 && anchor != null) throw new IllegalArgumentException(anchor + " is no child of " + this);
    myChildren.add(index, element);
    if (element instanceof TreeElement) ((TreeElement)element).setParent(this);
    psiChanged();
    return element;
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    int from = myChildren.indexOf(first);
    int to = myChildren.indexOf(last);
    if (from < 0 || to < from) throw new IllegalArgumentException("No range of children from " + first + " to " + last);
    myChildren.subList(from, to + 1).clear();
    psiChanged();
  }
}
