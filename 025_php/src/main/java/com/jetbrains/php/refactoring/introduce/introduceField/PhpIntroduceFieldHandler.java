package com.jetbrains.php.refactoring.introduce.introduceField;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;

/** Introduce Field. */
public final class PhpIntroduceFieldHandler {
  private PhpIntroduceFieldHandler() {
  }

  /** Whether the context is static (a static method or field), so that the field must be static too. */
  public static boolean isStaticContext(PsiElement context) {
    // Any other context, such as a plain function or a file, counts as non-static.
    return context instanceof Method && ((Method)context).isStatic() || context instanceof Field && ((Field)context).getModifier().isStatic();
  }
}
