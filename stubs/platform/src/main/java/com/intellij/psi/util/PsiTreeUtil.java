// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Walks of the PSI tree: ancestors, children, descendants, siblings and leaves. */
public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  private static boolean isAny(PsiElement element, Class<?>[] classes) {
    for (Class<?> aClass : classes) if (aClass.isInstance(element)) return true;
    return false;
  }

  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    // This form is not strict here, so the element itself can match; the host's varargs form
    // starts at the element's parent.
    return getParentOfType(element, false, classes);
  }

  /** The nearest parent of the class, above the element (as the host: strict), or null. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return getParentOfType(element, strict, aClass);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    PsiElement current = strict ? element.getParent() : element;
    while (current != null) {
      if (isAny(current, classes)) return (T)current;
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return null;
  }

  /** The outermost parent (above the element) of the class, below the file. */
  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T result = null;
    for (T parent = getParentOfType(element, aClass, true); parent != null; parent = getParentOfType(parent, aClass, true)) result = parent;
    return result;
  }

  /** The nearest context above the element of one of the classes; the stand-in's contexts are the parents. */
  @SafeVarargs
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<? extends T>... classes) {
    return getParentOfType(element, true, classes);
  }

  /** The nearest context of the class at or above the element (above it only when strict). */
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return getParentOfType(element, aClass, strict);
  }

  public static boolean isContextAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    // This walks tree parents through isAncestor, where the host follows each element's context
    // instead, so the two can differ wherever an element's context is not its parent.
    return ancestor != null && element != null && isAncestor(ancestor, element, strict);
  }

  public static PsiElement findFirstParent(PsiElement element, Predicate<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Predicate<? super PsiElement> condition) {
    PsiElement current = element == null ? null : strict ? element.getParent() : element;
    while (current != null && !condition.test(current)) current = current.getParent();
    return current;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    PsiElement current = strict ? element.getParent() : element;
    while (current != null) {
      if (current == ancestor) return true;
      current = current.getParent();
    }
    return false;
  }

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child);
    return null;
  }

  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    @SuppressWarnings("unchecked") T[] array = (T[])java.lang.reflect.Array.newInstance(aClass, result.size());
    // A null element gives null, but a non-null element with no matching child gives an empty
    // array; the host gives null in both cases.
    return result.isEmpty() && element == null ? null : result.toArray(array);
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  @SafeVarargs
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    return findChildOfAnyType(element, true, classes);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (!strict && isAny(element, classes)) return (T)element;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfAnyType(child, false, classes);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    return findChildOfAnyType(element, true, aClass);
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return findChildOfAnyType(element, strict, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element != null) for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, classes, result);
    return result;
  }

  /** As {@link #findChildrenOfAnyType(PsiElement, Class[])}; when not strict the element itself counts too. */
  @SafeVarargs
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (strict || element == null) return findChildrenOfAnyType(element, classes);
    List<T> result = new ArrayList<>();
    collect(element, classes, result);
    return result;
  }

  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, aClass);
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> void collect(PsiElement element, Class<?>[] classes, List<T> result) {
    if (isAny(element, classes)) result.add((T)element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, classes, result);
  }

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement next = sibling.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (aClass.isInstance(next)) return aClass.cast(next);
    }
    return null;
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement prev = sibling.getPrevSibling(); prev != null; prev = prev.getPrevSibling()) {
      if (aClass.isInstance(prev)) return aClass.cast(prev);
    }
    return null;
  }

  public static PsiElement getDeepestFirst(PsiElement element) {
    PsiElement current = element;
    while (current.getFirstChild() != null) current = current.getFirstChild();
    return current;
  }

  public static PsiElement getDeepestLast(PsiElement element) {
    PsiElement current = element;
    while (current.getLastChild() != null) current = current.getLastChild();
    return current;
  }

  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement current = element;
    while (current != null) {
      PsiElement prev = current.getPrevSibling();
      if (prev != null) return getDeepestLast(prev);
      current = current.getParent();
    }
    return null;
  }

  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement current = element;
    while (current != null) {
      PsiElement next = current.getNextSibling();
      if (next != null) return getDeepestFirst(next);
      current = current.getParent();
    }
    return null;
  }

  public static boolean hasErrorElements(PsiElement element) {
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (hasErrorElements(child)) return true;
    return false;
  }

  /** The outermost element of the class that starts at the offset and contains the leaf there. */
  public static <T extends PsiElement> T findElementOfClassAtOffset(PsiFile file, int offset, Class<T> aClass, boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = null;
    for (PsiElement current = leaf; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (aClass.isInstance(current) && (!strictStart || current.getTextRange().getStartOffset() == offset)) {
        result = aClass.cast(current);
      }
    }
    return result;
  }

  /** The parent through the stub tree where the element stands on a stub, else the tree parent. */
  public static PsiElement getStubOrPsiParent(PsiElement element) {
    return element == null ? null : element.getParent();
  }

  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The deepest first child. */
  public static PsiElement firstChild(PsiElement element) {
    return getDeepestFirst(element);
  }

  /** The nearest previous sibling that is neither white space nor a comment, or null. */
  public static com.intellij.psi.PsiElement skipWhitespacesAndCommentsBackward(com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment) e = e.getPrevSibling();
    return e;
  }

  /** The children of the element that are of one of the classes. */
  @SafeVarargs
  public static <T extends PsiElement> List<T> getChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new java.util.ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(child)) {
          result.add(aClass.cast(child));
          break;
        }
      }
    }
    return result;
  }

  /** The first child of the class, from the stub's children where the element stands on one. */
  public static <T extends PsiElement> T getStubChildOfType(PsiElement element, Class<T> aClass) {
    return getChildOfType(element, aClass);
  }

  /** Hands the element and all under it to the processor, in document order, until it returns false; false when it did. */
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor<? super PsiElement> processor) {
    if (element == null) return true;
    if (!processor.execute(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (!processElements(child, processor)) return false;
    return true;
  }

  /** The nearest parent of the class, not looking above a parent of one of the stop classes. */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                         Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    // The loop stops before reaching the file, so a file is never returned even when it is of the
    // class; the host's form returns such a file.
    for (PsiElement current = strict ? element.getParent() : element; current != null && !(current instanceof PsiFile);
         current = current.getParent()) {
      if (aClass.isInstance(current)) return aClass.cast(current);
      if (isAny(current, stopAt)) return null;
    }
    return null;
  }

  /** The nearest element that contains all the elements (one of them, when it contains the others). */
  public static PsiElement findCommonParent(PsiElement... elements) {
    PsiElement common = elements.length == 0 ? null : elements[0];
    for (int i = 1; i < elements.length && common != null; i++) {
      while (common != null && !isAncestor(common, elements[i], false)) common = common.getParent();
    }
    return common;
  }

  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    return findCommonParent(new PsiElement[]{element1, element2});
  }

  /** The outermost element of the class that starts at the start offset and ends within the range. */
  public static <T extends PsiElement> T findElementOfClassAtRange(PsiFile file, int startOffset, int endOffset, Class<T> aClass) {
    T result = null;
    for (PsiElement current = file.findElementAt(startOffset); current != null && !(current instanceof PsiFile); current = current.getParent()) {
      com.intellij.openapi.util.TextRange range = current.getTextRange();
      if (range.getStartOffset() != startOffset || range.getEndOffset() > endOffset) break;
      if (aClass.isInstance(current)) result = aClass.cast(current);
    }
    return result;
  }

  /** The siblings from the start element to the end element, both included. */
  public static List<PsiElement> getElementsOfRange(PsiElement start, PsiElement end) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement element = start; element != null; element = element.getNextSibling()) {
      result.add(element);
      if (element == end) break;
    }
    return result;
  }
}
