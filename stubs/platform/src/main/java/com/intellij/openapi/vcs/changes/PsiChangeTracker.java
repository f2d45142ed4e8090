// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.vcs.FileStatus;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Compares the elements a filter picks in two versions of a tree. */
public final class PsiChangeTracker {
  private PsiChangeTracker() {
  }

  /**
   * The changed elements: ADDED (only after), DELETED (only before; the before element is the key),
   * MODIFIED (both, with other text). Elements that did not change are left out.
   */
  public static <T extends PsiElement> Map<T, FileStatus> getElementsChanged(PsiElement after, PsiElement before, PsiFilter<T> filter) {
    List<T> afterElements = collect(after, filter);
    List<T> beforeElements = collect(before, filter);
    Map<T, FileStatus> result = new LinkedHashMap<>();
    List<T> matched = new ArrayList<>();
    for (T a : afterElements) {
      T b = null;
      for (T candidate : beforeElements) {
        if (!matched.contains(candidate) && filter.areEquivalent(a, candidate)) {
          b = candidate;
          break;
        }
      }
      if (b == null) result.put(a, FileStatus.ADDED);
      else {
        matched.add(b);
        if (!String.valueOf(a.getText()).equals(b.getText())) result.put(a, FileStatus.MODIFIED);
      }
    }
    for (T b : beforeElements) if (!matched.contains(b)) result.put(b, FileStatus.DELETED);
    return result;
  }

  private static <T extends PsiElement> List<T> collect(PsiElement root, PsiFilter<T> filter) {
    List<T> result = new ArrayList<>();
    if (root != null) collect(root, filter, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, PsiFilter<T> filter, List<T> result) {
    Class<T> aClass = filter.getFilteredClass();
    if (aClass.isInstance(element) && filter.accept(aClass.cast(element))) result.add(aClass.cast(element));
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, filter, result);
  }
}
