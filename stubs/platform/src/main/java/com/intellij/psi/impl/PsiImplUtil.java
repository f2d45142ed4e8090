// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl;

import com.intellij.psi.PsiModifierListOwner;

public final class PsiImplUtil {
  private PsiImplUtil() {
  }

  /** Whether the element carries @Deprecated; stand-in elements tell by the "deprecated" modifier property. */
  public static boolean isDeprecatedByAnnotation(PsiModifierListOwner owner) {
    return owner.hasModifierProperty("deprecated");
  }
}
