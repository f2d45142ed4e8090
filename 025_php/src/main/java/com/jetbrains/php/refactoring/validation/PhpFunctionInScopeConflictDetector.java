package com.jetbrains.php.refactoring.validation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.Function;

/** A new function conflicts with a named function of the same name declared in the scope (PHP function names ignore case). */
public class PhpFunctionInScopeConflictDetector implements PhpNameConflictDetector {
  private final PsiElement myScope;

  public PhpFunctionInScopeConflictDetector(PhpScopeHolder scope) {
    myScope = scope;
  }

  @Override
  public String findConflicts(String name) {
    // Without a scope there is nothing to conflict with.
    if (myScope == null) return null;
    // Every function in the scope's file is checked, at any depth, not only those inside the
    // scope.
    for (Function function : PsiTreeUtil.findChildrenOfType(myScope.getContainingFile(), Function.class)) {
      // Closures are skipped. The names compare ignoring case, so "Foo" conflicts with "foo". Only
      // the first match is reported.
      if (!function.isClosure() && name.equalsIgnoreCase(function.getName())) {
        return PhpBundle.message("refactoring.conflict.function.already.exists", name);
      }
    }
    return null;
  }
}
