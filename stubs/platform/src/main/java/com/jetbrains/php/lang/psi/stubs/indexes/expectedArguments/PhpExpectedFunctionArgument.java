// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

/** An argument of a call or attribute as written, as the PHP plug-in's index of expected arguments keeps it. */
public class PhpExpectedFunctionArgument extends com.jetbrains.php.lang.psi.elements.PhpExpectedFunctionArgument {
  public PhpExpectedFunctionArgument(int argumentIndex, String value) {
    super(argumentIndex, value);
  }
}
