// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

/** An argument that is a class constant, such as {@code Immutable::PRIVATE_WRITE_SCOPE}: its class and its name. */
public class PhpExpectedFunctionClassConstantArgument extends PhpExpectedFunctionArgument {
  private final String myConstantName;

  /**
   * The constant of the class at the argument's position; the last four values tell where the argument was registered
   * (its id, the registering file's namespace, and two flags) and are kept by the plug-in's index only.
   */
  public PhpExpectedFunctionClassConstantArgument(String classFqn, String constantName, int argumentIndex, int id, String namespace,
                                                  boolean inherited, boolean builtIn) {
    super(argumentIndex, classFqn + "::" + constantName);
    myConstantName = constantName;
  }

  public String getConstantName() {
    return myConstantName;
  }
}
