package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

/** A use statement, or the variables a closure captures: {@code use A, B;} or {@code use ($a, &$b)}. */
public class PhpUseListImpl extends PhpASTElementImpl implements PhpUseList {
  public PhpUseListImpl(ASTNode node) {
    super(node);
  }

  /** The comma after the last item, {@code use ($a, )}; null when there is none. */
  public static PsiElement getTrailingComma(PsiElement useList) {
    // Walks back over white space and the closing parenthesis. In "use ($a, )" the comma is found;
    // in "use ($a)" the walk ends on $a, so the result is null.
    PsiElement last = useList.getLastChild();
    while (last != null && (last.getText().isBlank() || PhpPsiUtil.isOfType(last, PhpTokenTypes.chRPAREN))) last = last.getPrevSibling();
    return PhpPsiUtil.isOfType(last, PhpTokenTypes.opCOMMA) ? last : null;
  }
}
