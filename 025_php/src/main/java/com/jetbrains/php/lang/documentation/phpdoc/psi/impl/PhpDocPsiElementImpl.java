/*
 * Passes both ways of building a PHPDoc element, from a parsed tree node or from a stub with its
 * element type, straight to the PHP PSI base, adding nothing of its own.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

/** The base of PHPDoc PSI. */
public class PhpDocPsiElementImpl<T extends StubElement> extends PhpPsiElementImpl<T> implements PhpDocPsiElement {
  public PhpDocPsiElementImpl(ASTNode node) {
    super(node);
  }

  /**
   * The stub form lets an element be built from index data without parsing its file.
   */
  public PhpDocPsiElementImpl(T stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
