package com.jetbrains.php.refactoring.changeSignature;

import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;

/** The signature of a function as a change of signature starts from: name, visibility and return type. */
public class PhpMethodDescriptor {
  private final Function myFunction;

  public PhpMethodDescriptor(Function function) {
    myFunction = function;
  }

  public Function getMethod() {
    return myFunction;
  }

  public String getName() {
    return myFunction.getName();
  }

  /** The visibility of a method, such as "public"; empty for a function. */
  public String getVisibility() {
    // Lowercased so it compares equal to the visibility text of a change, such as "public".
    return myFunction instanceof Method ? ((Method)myFunction).getAccess().toString().toLowerCase(java.util.Locale.ROOT) : "";
  }

  /** The declared return type as written; empty when none is declared. */
  public String getReturnTypeText() {
    PhpReturnType returnType = myFunction.getReturnType();
    // Leading whitespace and the colon are dropped: ": int" becomes "int".
    return returnType == null ? "" : returnType.getText().replaceFirst("^\\s*:?\\s*", "");
  }
}
