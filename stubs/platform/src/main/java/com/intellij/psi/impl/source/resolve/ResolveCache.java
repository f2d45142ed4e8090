// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Map;
import java.util.WeakHashMap;

/** Keeps what references resolved to until the code changes; the stand-in host keeps it until {@link #clearCache()}. */
public class ResolveCache {
  private static final ResolveCache INSTANCE = new ResolveCache();
  private final Map<PsiElement, ResolveResult[]> myCache = new WeakHashMap<>();

  public static ResolveCache getInstance(Project project) {
    return INSTANCE;
  }

  public synchronized <T extends PsiElement> ResolveResult[] resolveWithCaching(T reference, PolyVariantResolver<T> resolver,
                                                                              boolean needToPreventRecursion, boolean incompleteCode) {
    // needToPreventRecursion is ignored in this stub; the host stops a resolve of a reference that
    // is already being resolved.
    ResolveResult[] cached = myCache.get(reference);
    if (cached == null) {
      cached = resolver.resolve(reference, incompleteCode);
      myCache.put(reference, cached);
    }
    return cached;
  }

  public synchronized void clearCache() {
    myCache.clear();
  }

  /** Resolves a reference to all its targets. */
  @FunctionalInterface
  public interface PolyVariantResolver<T extends PsiElement> {
    ResolveResult[] resolve(T reference, boolean incompleteCode);
  }
}
