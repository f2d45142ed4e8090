package com.jetbrains.php.refactoring;

/** A refactoring cannot be done here; the message tells the user why. */
public class PhpRefactoringErrorException extends Exception {
  public PhpRefactoringErrorException(String message) {
    // This is a checked exception, so callers must handle or declare a refused refactoring.
    super(message);
  }
}
