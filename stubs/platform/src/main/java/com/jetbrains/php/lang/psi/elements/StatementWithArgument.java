// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface StatementWithArgument extends Statement {

  default PhpPsiElement getArgument() {
    return getFirstPsiChild();
  }
}
