/*
 * Reports an explicit (string) cast or strval call at the positions chosen by
 * PhpToStringImplementationVisitor. Each element that visitor reports through checkImplementation
 * is forwarded to the base class check, which uses the cast token and function name supplied by
 * the two overrides.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.inspections.probablyBug.PhpToStringImplementationVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnnecessaryStringCastInspection extends PhpUnnecessaryCastInspectionBase {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                        boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@Nullable PsiElement toStringElement) {
        // A null element passes here, but getCastElement's instanceof tests reject it, so nothing
        // is registered.
        PhpUnnecessaryStringCastInspection.this.doCheck(holder, toStringElement);
      }
    };
  }

  @Override
  protected IElementType getOperationType() {
    return PhpTokenTypes.opSTRING_CAST;
  }

  @Override
  protected String getFunctionCallName() {
    return "strval";
  }
}
