// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Walks a PSI tree: the whole tree in document order from a root, or the children of one element. */
public final class SyntaxTraverser {
  private final PsiElement myRoot;

  private SyntaxTraverser(PsiElement root) {
    myRoot = root;
  }

  public static SyntaxTraverser psiTraverser() {
    return new SyntaxTraverser(null);
  }

  public static SyntaxTraverser psiTraverser(PsiElement root) {
    return new SyntaxTraverser(root);
  }

  public List<PsiElement> children(PsiElement element) {
    return element == null ? List.of() : Arrays.asList(element.getChildren());
  }

  /** Every element under the root, the root first, in document order. */
  public List<PsiElement> traverse() {
    List<PsiElement> result = new ArrayList<>();
    if (myRoot != null) collect(myRoot, result);
    return result;
  }

  private static void collect(PsiElement element, List<PsiElement> result) {
    result.add(element);
    for (PsiElement child : element.getChildren()) collect(child, result);
  }

  public <T> List<T> filter(Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement element : traverse()) if (aClass.isInstance(element)) result.add(aClass.cast(element));
    return result;
  }
}
