// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface Else extends PhpPsiElement {

  default Statement getStatement() {
    return PhpPsiChildren.body(this);
  }
}
