// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.refactoring;

import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.Nullable;

/** The refactorings a language supports ({@code lang.refactoringSupport}): the host's refactoring actions ask it for their handlers. */
public abstract class RefactoringSupportProvider {
  /** Introduce Variable; null when the language has none. */
  public @Nullable RefactoringActionHandler getIntroduceVariableHandler() {
    return null;
  }

  /** Introduce Constant; null when the language has none. */
  public @Nullable RefactoringActionHandler getIntroduceConstantHandler() {
    return null;
  }

  /** Extract Method; null when the language has none. */
  public @Nullable RefactoringActionHandler getExtractMethodHandler() {
    return null;
  }
}
