package com.jetbrains.php.codeInsight.controlFlow;

/** A flow too big to walk. */
public class PhpControlFlowException extends RuntimeException {
  /**
   * Unchecked, so a walk can abort through callers that do not declare it.
   */
  public PhpControlFlowException(String message) {
    super(message);
  }
}
