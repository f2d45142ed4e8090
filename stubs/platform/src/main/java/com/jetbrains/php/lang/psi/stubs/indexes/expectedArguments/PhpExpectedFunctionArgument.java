// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

/** An argument of a call or attribute as written (its position and its text), as the PHP index of expected arguments keeps it. */
public class PhpExpectedFunctionArgument {
  private final int myArgumentIndex;
  private final String myValue;

  public PhpExpectedFunctionArgument(int argumentIndex, String value) {
    myArgumentIndex = argumentIndex;
    myValue = value;
  }

  public int getArgumentIndex() {
    return myArgumentIndex;
  }

  /** The argument's text, a string literal with its quotes. */
  public String getValue() {
    return myValue;
  }
}
