package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpYield;

/** {@code yield}, {@code yield $v}, {@code yield $k => $v} or {@code yield from $g}. */
public class PhpYieldImpl extends PhpExpressionImpl implements PhpYield {
  public PhpYieldImpl(ASTNode node) {
    super(node);
  }

  /** The {@code from} of {@code yield from}; null for another yield. */
  public static LeafPsiElement getFrom(PsiElement yield) {
    for (PsiElement child = yield.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Matching ignores case, like PHP keywords. Any leaf whose text is "from" counts.
      if (child instanceof LeafPsiElement && "from".equalsIgnoreCase(child.getText())) return (LeafPsiElement)child;
    }
    return null;
  }

  /** The value yielded: after {@code =>} when a key is given, else the only operand. */
  public static PsiElement getValue(PsiElement yield) {
    for (PsiElement child = yield.getFirstChild(); child != null; child = child.getNextSibling()) {
      // In "yield $k => $v" the value is the first non-white-space sibling after "=>", so the
      // result is $v, not $k.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opHASH_ARRAY)) return PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true);
    }
    // Without "=>" the only operand is the first PHP child.
    return yield instanceof PhpPsiElement ? ((PhpPsiElement)yield).getFirstPsiChild() : null;
  }
}
