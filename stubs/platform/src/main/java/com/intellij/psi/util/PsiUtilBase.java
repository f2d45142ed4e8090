// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

public final class PsiUtilBase {
  private PsiUtilBase() {
  }

  public static @Nullable IElementType getElementType(@Nullable PsiElement element) {
    return PsiUtilCore.getElementType(element);
  }
}
