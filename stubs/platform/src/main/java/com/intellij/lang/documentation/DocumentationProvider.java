// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.util.List;

/** Quick documentation of a language's elements; a provider answers null for elements it does not know. */
public interface DocumentationProvider {
  default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  default String generateDoc(PsiElement element, PsiElement originalElement) {
    return null;
  }
}
