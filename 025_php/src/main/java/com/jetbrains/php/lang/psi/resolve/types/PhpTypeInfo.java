package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;

import java.util.HashSet;
import java.util.Set;

/**
 * The type of a PHP element: what the type analysis of its tree finds, with what the registered type providers
 * ({@code com.jetbrains.php.typeProvider4}) add. An element whose type is asked for again while it is being computed,
 * as through a loop in the code, has no type on that inner path.
 */
public final class PhpTypeInfo {
  /**
   * Per thread, so concurrent lookups on other threads do not see each other's elements as in
   * progress.
   */
  private static final ThreadLocal<Set<PsiElement>> IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

  private PhpTypeInfo() {
  }

  public static PhpType getType(PsiElement element) {
    Set<PsiElement> inProgress = IN_PROGRESS.get();
    // Re-entry for the same element gives an empty type instead of endless recursion.
    if (!inProgress.add(element)) return PhpType.EMPTY;
    try {
      // A fresh visitor each time, because the visitor collects its type as it visits.
      PhpType type = new PhpType().add(getTypeFromAST(element, new PhpTypeAnalyserVisitor()));
      for (PhpTypeProvider4 provider : PhpTypeProvider4.EP_NAME.getExtensionList()) {
        PhpType provided = provider.getType(element);
        // Providers that return null add nothing.
        if (provided != null) type.add(provided);
      }
      return type;
    }
    finally {
      // Removed even when a provider throws, so later lookups of the element are not cut short.
      inProgress.remove(element);
    }
  }

  /** What the visitor finds for the element: it visits the element and collects its type. */
  public static PhpType getTypeFromAST(PsiElement element, PhpTypeAnalyserVisitor visitor) {
    element.accept(visitor);
    return visitor.getType();
  }
}
