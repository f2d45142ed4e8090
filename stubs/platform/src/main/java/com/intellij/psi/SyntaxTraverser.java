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
    // Builds the whole list at once, where IntelliJ's traverser walks lazily.
    List<PsiElement> result = new ArrayList<>();
    if (myRoot != null) collect(myRoot, result);
    return result;
  }

  private static void collect(PsiElement element, List<PsiElement> result) {
    result.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, result);
  }

  public <T> com.intellij.util.containers.JBIterable<T> filter(Class<T> aClass) {
    return com.intellij.util.containers.JBIterable.from(traverse()).filter(aClass);
  }

  /** Walks of the PSI along one axis: the children or the parents of an element. */
  public static Api psiApi() {
    return new Api();
  }

  /** The children and parents of PSI elements. */
  public static final class Api {
    private Api() {
    }

    public com.intellij.util.containers.JBIterable<PsiElement> children(PsiElement element) {
      return com.intellij.util.containers.JBIterable.of(element == null ? PsiElement.EMPTY_ARRAY : element.getChildren());
    }

    /** The element and its parents up to the file. */
    public com.intellij.util.containers.JBIterable<PsiElement> parents(PsiElement element) {
      return com.intellij.util.containers.JBIterable.generate(element, e -> e instanceof PsiFile ? null : e.getParent());
    }
  }
}
