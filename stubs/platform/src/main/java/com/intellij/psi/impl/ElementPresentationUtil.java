// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl;

import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;

/** The flags of the small marks drawn on an element's icon. */
public final class ElementPresentationUtil {
  public static final int FLAGS_STATIC = 0x200;
  public static final int FLAGS_FINAL = 0x400;

  private ElementPresentationUtil() {
  }

  public static int getFlags(PsiModifierListOwner element, boolean isLocked) {
    int flags = 0;
    if (element.hasModifierProperty(PsiModifier.STATIC)) flags |= FLAGS_STATIC;
    if (element.hasModifierProperty(PsiModifier.FINAL)) flags |= FLAGS_FINAL;
    return flags;
  }
}
