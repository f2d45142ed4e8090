package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

/**
 * Introduce Constant settings. getAccess applies only to class scopes, and isDefineSyntax only to
 * file or namespace scopes.
 */
public interface PhpIntroduceConstantSettings extends PhpIntroduceBaseSettings {
  /** Where the constant goes: a class, or a file or namespace. */
  PsiElement getScope();

  /** The visibility of a class constant; null for none. */
  PhpModifier.Access getAccess();

  /** Whether a file constant is declared with {@code define()} rather than {@code const}. */
  boolean isDefineSyntax();

  /** The class the constant is moved to; null to keep it where it is introduced. */
  default String getTargetClassFqn() {
    return null;
  }
}
