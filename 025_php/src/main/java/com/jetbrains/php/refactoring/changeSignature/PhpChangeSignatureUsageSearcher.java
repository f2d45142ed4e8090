package com.jetbrains.php.refactoring.changeSignature;

import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.Method;

/** Finds what a change of a method's signature must change along. */
public final class PhpChangeSignatureUsageSearcher {
  private PhpChangeSignatureUsageSearcher() {
  }

  /** The method of the same name highest up the class hierarchy that this one overrides; constructors override none. */
  public static Method findDeepestSuperMethod(Method method, boolean isConstructor) {
    if (isConstructor) return method;
    Method[] deepest = {method};
    // Each super method visited overwrites the last, and returning true keeps the walk going; with
    // none, the method itself is returned.
    PhpClassHierarchyUtils.processSuperMethods(method, (member, subClass, baseClass) -> {
      if (member instanceof Method) deepest[0] = (Method)member;
      return true;
    });
    return deepest[0];
  }
}
