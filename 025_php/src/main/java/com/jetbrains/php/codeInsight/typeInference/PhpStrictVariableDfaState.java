package com.jetbrains.php.codeInsight.typeInference;

/** A state found by an identity check ({@code ===}, {@code !==}, {@code is_null}) rather than a loose comparison. */
public class PhpStrictVariableDfaState extends PhpDfaDelegateBasedTypeState {
  public PhpStrictVariableDfaState(PhpDfaBasedTypeState delegate) {
    super("STRICT " + delegate, delegate);
  }

  /**
   * The state passed to the constructor.
   */
  public PhpDfaBasedTypeState getDelegate() {
    return myDelegates[0];
  }
}
