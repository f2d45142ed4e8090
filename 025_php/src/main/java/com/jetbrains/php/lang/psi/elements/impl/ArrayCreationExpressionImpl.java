package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.JBIterable;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An array literal, {@code [1, 'k' => 2, ...$rest]}. */
public class ArrayCreationExpressionImpl extends PhpExpressionImpl implements ArrayCreationExpression {
  public ArrayCreationExpressionImpl(ASTNode node) {
    super(node);
  }

  /** The elements of the literal: its values and key-value pairs, in order. */
  public static JBIterable<PhpPsiElement> children(ArrayCreationExpression array) {
    // Keeps only PhpPsiElement children, in their order; any other children are left out.
    return JBIterable.of(array.getChildren()).filter(PhpPsiElement.class);
  }

  /** Whether the element is an array value spread into the literal, {@code ...$rest}. */
  public static boolean isUnpackedArrayArgument(PsiElement element) {
    if (element == null) return false;
    // Leading children whose text is blank are skipped, so the spread operator is found even when
    // whitespace comes first.
    PsiElement first = element.getFirstChild();
    while (first != null && first.getText().isBlank()) first = first.getNextSibling();
    return PhpPsiUtil.isOfType(first, PhpTokenTypes.opVARIADIC);
  }
}
