package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

/** {@code foreach ($array as $key => $value)}: the value may be a variable or a list to destructure into. */
public class ForeachImpl extends PhpASTElementImpl implements ForeachStatement {
  public ForeachImpl(ASTNode node) {
    super(node);
  }

  /** The iterated expression: the first operand, before {@code as}. */
  @Override
  public PhpPsiElement getArray() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Stops at `as`, so when the array expression is missing, nothing after `as` is returned as
      // the array.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwAS)) return null;
      if (child instanceof PhpPsiElement) return (PhpPsiElement)child;
    }
    return null;
  }

  /** The key variable: the operand between {@code as} and {@code =>}; null without {@code =>}. */
  @Override
  public Variable getKey() {
    boolean afterAs = false;
    PhpPsiElement key = null;
    // The first PHP element after `as` is held and returned only on reaching `=>`. Without an
    // arrow the loop ends in null. A key that is not a variable also gives null.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwAS)) afterAs = true;
      else if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opHASH_ARRAY)) return key instanceof Variable ? (Variable)key : null;
      else if (afterAs && key == null && child instanceof PhpPsiElement) key = (PhpPsiElement)child;
    }
    return null;
  }

  /** The value variable; null when the value is destructured into a list. */
  @Override
  public Variable getValue() {
    PhpPsiElement value = getValueExpression();
    return value instanceof Variable ? (Variable)value : null;
  }

  @Override
  public java.util.List<Variable> getVariables() {
    java.util.List<Variable> variables = new java.util.ArrayList<>();
    Variable key = getKey();
    if (key != null) variables.add(key);
    // A destructured value adds every variable inside it, at any depth. `[$a, [$b]]` adds $a and
    // $b after the key.
    PhpPsiElement value = getValueExpression();
    if (value instanceof Variable) variables.add((Variable)value);
    else if (value != null) variables.addAll(com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(value, Variable.class));
    return variables;
  }

  /** What each element is assigned to: after {@code =>}, or after {@code as} when there is no key. */
  public PhpPsiElement getValueExpression() {
    PsiElement marker = null;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Keeps the last of `as` and `=>`. With a key the value is what follows the arrow; without
      // one, what follows `as`.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwAS) || PhpPsiUtil.isOfType(child, PhpTokenTypes.opHASH_ARRAY)) marker = child;
    }
    // No `as` at all gives null.
    for (PsiElement next = marker == null ? null : marker.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof PhpPsiElement) return (PhpPsiElement)next;
    }
    return null;
  }
}
