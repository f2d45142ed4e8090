package com.jetbrains.php.codeInsight.typeInference;

/** Two states of one variable that hold together, as on the true branch of {@code $a !== null && $a !== false}. */
public class PhpCompositeTypeState extends PhpDfaDelegateBasedTypeState {
  /**
   * The name joins both names, such as "(NOT_NULL & NOT_FALSE)"; both states are kept as
   * delegates.
   */
  public PhpCompositeTypeState(PhpDfaBasedTypeState first, PhpDfaBasedTypeState second) {
    super("(" + first + " & " + second + ")", first, second);
  }
}
