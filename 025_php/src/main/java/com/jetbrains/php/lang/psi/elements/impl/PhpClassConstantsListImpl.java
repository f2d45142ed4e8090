package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;

/** A declaration of class constants: {@code const A = 1, B = 2;}. */
public class PhpClassConstantsListImpl extends PhpClassFieldsListImpl {
  /**
   * Inherits all of its behaviour from the fields list.
   */
  public PhpClassConstantsListImpl(ASTNode node) {
    super(node);
  }
}
