// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiType;

public final class PsiUtil {
  public static final int ACCESS_LEVEL_PUBLIC = 4;
  public static final int ACCESS_LEVEL_PROTECTED = 3;
  public static final int ACCESS_LEVEL_PACKAGE_LOCAL = 2;
  public static final int ACCESS_LEVEL_PRIVATE = 1;

  private PsiUtil() {
  }

  /** The class of a class type, or null for other types and classes not found. */
  public static PsiClass resolveClassInType(PsiType type) {
    return type instanceof PsiClassType ? ((PsiClassType)type).resolve() : null;
  }

  public static int getAccessLevel(PsiModifierList modifierList) {
    if (modifierList.hasModifierProperty(PsiModifier.PUBLIC)) return ACCESS_LEVEL_PUBLIC;
    if (modifierList.hasModifierProperty(PsiModifier.PROTECTED)) return ACCESS_LEVEL_PROTECTED;
    if (modifierList.hasModifierProperty(PsiModifier.PRIVATE)) return ACCESS_LEVEL_PRIVATE;
    return ACCESS_LEVEL_PACKAGE_LOCAL;
  }
}
