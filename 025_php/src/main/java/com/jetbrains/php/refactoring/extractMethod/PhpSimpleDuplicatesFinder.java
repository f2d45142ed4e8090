package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.util.AbstractVariableData;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;

import java.util.Collection;

/** Finds duplicates of a PHP fragment: statements that are equivalent as PHP code, not only as text. */
public class PhpSimpleDuplicatesFinder extends SimpleDuplicatesFinder {
  public PhpSimpleDuplicatesFinder(PsiElement start, PsiElement end, AbstractVariableData[] parameters, Collection<String> outputVariables) {
    super(start, end, parameters, outputVariables);
  }

  @Override
  protected boolean isEquivalent(PsiElement pattern, PsiElement candidate) {
    // Each pattern element of the fragment is compared with a candidate by PHP equivalence instead
    // of the base rule.
    return PhpCodeEditUtil.isEquivalent(pattern, candidate);
  }
}
