package com.jetbrains.php.codeInsight.typeInference;

/** A state found through a bitwise {@code &} or {@code |} used as a logical operator. */
public class PhpBitLogicalOpsVariableDfaState extends PhpDfaDelegateBasedTypeState {
  /**
   * The name reads "BIT_LOGICAL " and the delegate's name, such as "BIT_LOGICAL NOT_NULL".
   */
  public PhpBitLogicalOpsVariableDfaState(PhpDfaBasedTypeState delegate) {
    super("BIT_LOGICAL " + delegate, delegate);
  }
}
