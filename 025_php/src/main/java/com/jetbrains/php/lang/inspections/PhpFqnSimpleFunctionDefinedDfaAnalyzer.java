package com.jetbrains.php.lang.inspections;

/** A guard call whose argument names a fully qualified name: names are compared with one leading backslash. */
public class PhpFqnSimpleFunctionDefinedDfaAnalyzer extends PhpSimpleFunctionDefinedDFAnalyzer {
  public PhpFqnSimpleFunctionDefinedDfaAnalyzer(String functionName) {
    super(functionName);
  }

  @Override
  public String normalizeName(String name) {
    // So foo and \foo compare equal, since both become \foo.
    return name.startsWith("\\") ? name : "\\" + name;
  }
}
