// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;

/**
 * Finds the references to an element. The stand-in host has no index of words, so it looks through the element's own
 * file: every reference there that resolves to the element.
 */
public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  public static Query<PsiReference> search(PsiElement element) {
    return search(new SearchParameters(element, null, false));
  }

  /** The references within the scope: in its elements for a local scope, else as {@link #search(PsiElement)}. */
  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    // A scope that is not local is not applied in this stub, which searches only the element's own
    // file; the host searches every file in the scope.
    if (!(scope instanceof com.intellij.psi.search.LocalSearchScope local)) return search(new SearchParameters(element, scope, false));
    return consumer -> {
      for (PsiElement root : local.getScope()) if (!process(root, element, consumer)) return false;
      return true;
    };
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return new Query<>() {
      @Override
      public boolean forEach(Processor<? super PsiReference> consumer) {
        PsiFile file = parameters.getElementToSearch().getContainingFile();
        return file == null || process(file, parameters.getElementToSearch(), consumer);
      }
    };
  }

  private static boolean process(PsiElement element, PsiElement target, Processor<? super PsiReference> consumer) {
    for (PsiReference reference : element.getReferences()) {
      if (reference.isReferenceTo(target) && !consumer.process(reference)) return false;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (!process(child, target, consumer)) return false;
    return true;
  }

  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    public SearchScope getScopeDeterminedByUser() {
      return myScope;
    }

    public boolean isIgnoreAccessScope() {
      return myIgnoreAccessScope;
    }
  }
}
