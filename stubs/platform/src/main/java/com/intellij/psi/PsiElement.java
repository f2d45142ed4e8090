// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

/**
 * A node of the host's program structure tree. Stand-in trees are built by hand (see
 * {@code com.intellij.psi.impl.source.tree.CompositePsiElement} and {@code LeafPsiElement}); the navigation and offsets
 * below are derived from each element's parent and children.
 */
public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  String getText();

  PsiElement getParent();

  /** The element this one is in for resolve; its parent unless it is injected or generated elsewhere. */
  default PsiElement getContext() {
    return getParent();
  }

  default PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  default PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  default PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  default PsiElement getNextSibling() {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] siblings = parent.getChildren();
    for (int i = 0; i < siblings.length - 1; i++) if (siblings[i] == this) return siblings[i + 1];
    return null;
  }

  default PsiElement getPrevSibling() {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] siblings = parent.getChildren();
    for (int i = 1; i < siblings.length; i++) if (siblings[i] == this) return siblings[i - 1];
    return null;
  }

  default PsiFile getContainingFile() {
    PsiElement element = this;
    while (element != null && !(element instanceof PsiFile)) element = element.getParent();
    return (PsiFile)element;
  }

  default Project getProject() {
    PsiFile file = getContainingFile();
    // Null for an element outside any file here; IntelliJ's getProject never returns null.
    return file == null || file == this ? null : file.getProject();
  }

  default Language getLanguage() {
    ASTNode node = getNode();
    if (node != null && node.getElementType() != null && node.getElementType().getLanguage() != Language.ANY) {
      return node.getElementType().getLanguage();
    }
    PsiElement parent = getParent();
    return parent == null ? Language.ANY : parent.getLanguage();
  }

  /** Offset within the parent: the summed text lengths of the siblings before this element. */
  default int getStartOffsetInParent() {
    PsiElement parent = getParent();
    if (parent == null) return 0;
    int offset = 0;
    for (PsiElement sibling : parent.getChildren()) {
      if (sibling == this) return offset;
      offset += sibling.getTextLength();
    }
    return offset;
  }

  default TextRange getTextRange() {
    PsiElement parent = getParent();
    int start = parent == null ? 0 : parent.getTextRange().getStartOffset() + getStartOffsetInParent();
    return TextRange.from(start, getTextLength());
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  /** Whether the element has the same text as the other one. */
  default boolean textMatches(PsiElement element) {
    return getText().equals(element.getText());
  }

  /** Adds copies of the siblings from first to last after the anchor; the last of them is returned. */
  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement result = null;
    PsiElement position = anchor;
    for (PsiElement element = first; element != null; element = element.getNextSibling()) {
      position = addAfter(element.copy(), position);
      result = position;
      if (element == last) break;
    }
    return result;
  }

  default boolean textMatches(CharSequence text) {
    return text.toString().equals(getText());
  }

  default boolean textContains(char c) {
    String text = getText();
    return text != null && text.indexOf(c) >= 0;
  }

  /** The deepest element at the offset, tokens too: the children are walked from the first one by their next siblings. */
  default PsiElement findElementAt(int offset) {
    int start = 0;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      int length = child.getTextLength();
      if (offset >= start && offset < start + length) {
        PsiElement found = child.findElementAt(offset - start);
        return found == null ? child : found;
      }
      start += length;
    }
    return null;
  }

  default PsiReference getReference() {
    return null;
  }

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  /** Hands this element to the visitor's method for its kind; kinds of elements with their own method override it. */
  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default PsiManager getManager() {
    Project project = getProject();
    return project == null ? null : PsiManager.getInstance(project);
  }

  default boolean isValid() {
    // Always true here; in IntelliJ an element turns invalid once deleted or reparsed.
    return true;
  }

  /** The element this one was copied from (completion works on a copy); an element that is no copy is its own. */
  default PsiElement getOriginalElement() {
    return this;
  }

  default boolean isPhysical() {
    // Always true here; in IntelliJ elements of a non-physical file, such as copies, give false.
    return true;
  }

  /** Puts {@code newElement} in this element's place; trees that can change override it. */
  default PsiElement replace(PsiElement newElement) {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** Adds the element as the last child and returns the added element; trees that can change override it. */
  default PsiElement add(PsiElement element) {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** Removes this element from its tree; trees that can change override it. */
  default void delete() {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** Hands each child, tokens too, to the visitor. */
  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  default TextRange getTextRangeInParent() {
    return TextRange.from(getStartOffsetInParent(), getTextLength());
  }

  /** A copy of the element outside any tree; trees that can be copied override it. */
  default PsiElement copy() {
    throw new UnsupportedOperationException("Element that cannot be copied: " + this);
  }

  /** Adds the element before the anchor child (at the start when null) and returns it; trees that can change override it. */
  default PsiElement addBefore(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** Adds the element after the anchor child (at the end when null) and returns it; trees that can change override it. */
  default PsiElement addAfter(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** Removes the children from first to last; trees that can change override it. */
  default void deleteChildRange(PsiElement first, PsiElement last) {
    throw new UnsupportedOperationException("Read-only element: " + this);
  }

  /** The element to go to for this one; elements that stand for others override it. */
  default PsiElement getNavigationElement() {
    return this;
  }

  /** Whether the element may be changed: its file's content can be written. */
  default boolean isWritable() {
    PsiFile file = getContainingFile();
    return file == null || file == this || file.isWritable();
  }

  /** Where the element may be used; the whole project unless the element says otherwise. */
  default com.intellij.psi.search.SearchScope getUseScope() {
    return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
  }
}
