/*
 * Gives the platform the PHP handlers for Introduce Variable, Introduce Constant and Extract
 * Method. Each getter builds a new handler on every call, so no handler state carries over from
 * one invocation to the next.
 */
package com.jetbrains.php.refactoring;

import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler;
import com.jetbrains.php.refactoring.introduce.introduceConstant.PhpIntroduceConstantHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableHandler;

/** The refactorings of PHP code that the host's Introduce and Extract Method actions run. */
public class PhpRefactoringSupportProvider extends RefactoringSupportProvider {
  @Override
  public RefactoringActionHandler getIntroduceVariableHandler() {
    return new PhpIntroduceVariableHandler();
  }

  @Override
  public RefactoringActionHandler getIntroduceConstantHandler() {
    return new PhpIntroduceConstantHandler();
  }

  /**
   * Refactoring getters that are not overridden here keep the base class behaviour.
   */
  @Override
  public RefactoringActionHandler getExtractMethodHandler() {
    return new PhpExtractMethodHandler();
  }
}
