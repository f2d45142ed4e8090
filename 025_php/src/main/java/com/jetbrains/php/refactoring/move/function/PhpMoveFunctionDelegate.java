package com.jetbrains.php.refactoring.move.function;

import com.jetbrains.php.PhpBundle;

/** Move of functions into a class, as static methods. */
public final class PhpMoveFunctionDelegate {
  private PhpMoveFunctionDelegate() {
  }

  public static String getRefactoringNameText() {
    return PhpBundle.message("refactoring.move.function.name");
  }
}
