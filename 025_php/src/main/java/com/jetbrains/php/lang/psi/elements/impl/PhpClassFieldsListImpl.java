package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;

import java.util.Collection;

/** A declaration of fields or constants: {@code private int $a = 1, $b;}. */
public class PhpClassFieldsListImpl extends PhpASTElementImpl implements PhpClassFieldsList {
  public PhpClassFieldsListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public Collection<PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  /** The first child node after the attributes, comments and whitespace that may lead a declaration. */
  public static ASTNode getFirstChildNodeSkippingAttributes(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Attributes, comments and blank text are skipped, so `#[A] const X = 1` yields the const
      // token.
      if (child instanceof PhpAttributesList || child instanceof PsiComment || child.getText().isBlank()) continue;
      return child.getNode();
    }
    // With nothing else inside, the element's own node is returned rather than null.
    return element.getNode();
  }
}
