package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** A constant declared by {@code const NAME = value;}. */
public class ConstantImpl extends PhpNamedElementImpl<StubElement> implements Constant {
  public ConstantImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement getValue() {
    PsiElement name = getNameNode() == null ? null : getNameNode().getPsi();
    // The scan starts after the name node, so the name is never taken as the value. Without a name
    // it starts at the first child.
    for (PsiElement next = name == null ? getFirstChild() : name.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PhpPsiElement) return next;
    }
    return null;
  }

  @Override
  public String getValuePresentation() {
    return getValuePresentationInternal(getValue());
  }

  /** How a value is shown: its text, with runs of whitespace made one space. */
  public static String getValuePresentationInternal(PsiElement value) {
    // For example, "[1,\n    2]" becomes "[1, 2]". A missing value shows as an empty string.
    return value == null ? "" : value.getText().trim().replaceAll("\\s+", " ");
  }
}
