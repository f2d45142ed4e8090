package com.jetbrains.php.lang.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The deprecation inspection's shared helper. Only the resolving helper that other inspections use is here; the
 * inspection's own checks are not written yet.
 */
public final class PhpDeprecationInspection {
  private PhpDeprecationInspection() {
  }

  /** Every element the reference resolves to, each once, in resolve order; empty when it resolves to none. */
  public static Collection<? extends PsiElement> multiResolve(PhpReference reference) {
    // The linked set drops an element that several results share while keeping first-seen order.
    // Results with no element are skipped.
    Collection<PsiElement> result = new LinkedHashSet<>();
    for (ResolveResult resolveResult : reference.multiResolve(false)) {
      PsiElement element = resolveResult.getElement();
      if (element != null) result.add(element);
    }
    return new ArrayList<>(result);
  }
}
