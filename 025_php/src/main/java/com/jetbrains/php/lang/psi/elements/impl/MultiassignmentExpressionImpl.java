/*
 * Implements the PSI element for a PHP destructuring assignment in either the list(...) form or
 * the short [...] form. The left-hand targets come from the array literal when the first child is
 * one, or otherwise from the element's own children before `=`, with nested list(...) flattened.
 * getVariables maps each entry to its target expression, and the unpack helpers flatten nested
 * arrays into single variables. The right-hand side is the element after `=`, and the reported
 * type is always ARRAY.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultiassignmentExpressionImpl extends PhpLanguageConstructImpl implements MultiassignmentExpression {

  public MultiassignmentExpressionImpl(ASTNode node) {super(node);}

  @Override
  @NotNull
  public List<PhpPsiElement> getVariables() {
    PhpPsiElement mayBeArray = getFirstPsiChild();
    // A leading array creation expression marks the short [...] form, whose entries live inside
    // that literal.
    return getVariables(mayBeArray instanceof ArrayCreationExpression ? mayBeArray : this);
  }

  @NotNull
  private static List<PhpPsiElement> getVariables(PsiElement expression) {
    // A key => value entry contributes its value and any other entry contributes its first child.
    // Results that are not PhpPsiElement are dropped by select.
    return StreamEx.of(getChildren(expression)).map(e -> e instanceof ArrayHashElement ? ((ArrayHashElement)e).getValue() : e.getFirstPsiChild())
      .select(PhpPsiElement.class).collect(Collectors.toList());
  }

  public static List<PhpPsiElement> getChildren(PsiElement expression) {
    List<PhpPsiElement> result = new ArrayList<>();
    if (expression instanceof ArrayCreationExpression) {
      // Keyed entries are added before plain values, so the order is not source order. For
      // example, [$a, 'k' => $b] yields the 'k' => $b entry first and $a second.
      for (ArrayHashElement element : ((ArrayCreationExpression)expression).getHashElements()) {
        result.add(element);
      }

      PhpPsiUtil.getChildren(expression, e -> PhpPsiUtil.isOfType(e, PhpElementTypes.ARRAY_VALUE)).forEach(e -> result.add((PhpPsiElement)e));
    }
    else {
      // The walk stops at the assignment operator so that nothing from the right-hand side is
      // collected.
      for (PsiElement anchor = expression.getFirstChild(); anchor != null && !PhpPsiUtil.isOfType(anchor, PhpTokenTypes.opASGN);
           anchor = anchor.getNextSibling()) {
        if (anchor instanceof PhpPsiElement) {
          if (anchor instanceof ArrayHashElement) {
            ContainerUtil.addIfNotNull(result, (ArrayHashElement)anchor);
          }
          else if (PhpPsiUtil.isOfType(anchor.getFirstChild(), PhpTokenTypes.kwLIST)) {
            // A nested list(...) is flattened into the same result by recursion.
            result.addAll(getChildren(anchor));
          }
          else {
            ContainerUtil.addIfNotNull(result, (PhpPsiElement)anchor);
          }
        }
      }
    }

    return result;
  }

  @Nullable
  @Override
  public PhpPsiElement getVariable() {
    // There is no single target here; the targets are available through getVariables.
    return null;
  }

  @Override
  public PhpPsiElement getValue() {
    final PsiElement assignOperator = findChildByType(PhpTokenTypes.opASGN);
    if (assignOperator != null) {
      // The value is the next PHP element after `=`, and it is null when no assignment operator is
      // present.
      return PhpPsiElementImpl.findNextPhpPsiElement(assignOperator);
    }
    return null;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpMultiassignmentExpression(this);
  }

  @Override
  @NotNull
  public PhpType getType() {
    return PhpType.ARRAY;
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    return getVariables().toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  @Nullable
  public PsiElement getParameter(int index) {
    if (index < 0) return null;
    // A negative index or one past the end gives null instead of throwing.
    return ContainerUtil.getOrElse(getVariables(), index, null);
  }

  public static Collection<PhpPsiElement> getUnpackedVariablesFromMultiAssignment(MultiassignmentExpression multiassignmentExpression) {
    return getUnpackedVariablesFromShortMultiAssignment(multiassignmentExpression.getVariables());
  }

  @NotNull
  private static Collection<PhpPsiElement> getUnpackedVariablesFromShortMultiAssignment(Collection<PhpPsiElement> variables) {
    Collection<PhpPsiElement> result = new ArrayList<>();
    for (PhpPsiElement variable : variables) {
      // ARRAY_VALUE wrappers are unwrapped to their first child and checked again, and nested
      // array literals are expanded through getVariables. For example, [[$a, $b], $c] yields $a,
      // $b and $c.
      if (PhpPsiUtil.isOfType(variable, PhpElementTypes.ARRAY_VALUE)) {
        result.addAll(
          getUnpackedVariablesFromShortMultiAssignment(
            Collections.singleton(variable.getFirstPsiChild())));
      }
      else if (variable instanceof ArrayCreationExpression) {
        result.addAll(getUnpackedVariablesFromShortMultiAssignment(getVariables(variable)));
      }
      else {
        result.add(variable);
      }
    }
    return result;
  }
}
