// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PhpCompletionContributor extends CompletionContributor {
  /**
   * Tells the user that not every variant is listed. The stand-in host has no lookup window to tell it in, and its
   * {@link PhpCompletionUtil#addClasses} never cuts a list short.
   */
  public static void handleOverflow(CompletionResultSet result) {
  }

  /** Functions PHP itself defines that keyword completion treats as keywords: language constructs written like calls. */
  public static final java.util.Set<String> PHP_PREDEFINED_FUNCTIONS = java.util.Set.of("isset", "unset", "empty", "eval", "list", "exit", "die");

  /** The anonymous class of the name ({@code __anonymous@offset}) in the reference's file. */
  public static com.jetbrains.php.lang.psi.elements.PhpClass findAnonymousClass(com.intellij.psi.PsiElement reference, String fqn) {
    for (com.jetbrains.php.lang.psi.elements.PhpClass aClass :
      com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(reference.getContainingFile(), com.jetbrains.php.lang.psi.elements.PhpClass.class)) {
      if (fqn.equals(aClass.getFQN())) return aClass;
    }
    return null;
  }

  /** The leaf before the completion position. */
  public static com.intellij.psi.PsiElement findPrevElement(com.intellij.codeInsight.completion.CompletionParameters parameters,
                                                            com.intellij.codeInsight.completion.CompletionResultSet result) {
    return com.intellij.psi.util.PsiTreeUtil.prevLeaf(parameters.getPosition());
  }

  /** The trait a rule of a trait use names, {@code A} of {@code A::foo insteadof B}. */
  public static com.jetbrains.php.lang.psi.elements.ClassReference getTraitReference(com.jetbrains.php.lang.psi.elements.PhpTraitUseRule rule) {
    com.jetbrains.php.lang.psi.elements.MethodReference reference = rule.getOriginalReference();
    return reference != null && reference.getClassReference() instanceof com.jetbrains.php.lang.psi.elements.ClassReference
           ? (com.jetbrains.php.lang.psi.elements.ClassReference)reference.getClassReference() : null;
  }

  public static boolean inAttribute(com.intellij.psi.PsiElement element) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.jetbrains.php.lang.psi.elements.PhpAttribute.class, false) != null;
  }

  public static boolean isForeachKeyOrValue(com.intellij.psi.PsiElement position) {
    com.intellij.psi.PsiElement element = position.getParent();
    return element != null && element.getParent() instanceof com.jetbrains.php.lang.psi.elements.ForeachStatement &&
           ((com.jetbrains.php.lang.psi.elements.ForeachStatement)element.getParent()).getArray() != element;
  }

  /** Whether the position is in a {@code global} statement. */
  public static boolean isGlobal(com.intellij.psi.PsiElement position) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(position, com.jetbrains.php.lang.psi.elements.Global.class) != null;
  }

  public static boolean isInsideParentheses(com.intellij.psi.PsiElement element) {
    return element instanceof com.jetbrains.php.lang.psi.elements.ParenthesizedExpression ||
           element != null && element.getParent() instanceof com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
  }

  public static boolean isIssetOrUnset(com.intellij.psi.PsiElement position) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(position, com.jetbrains.php.lang.psi.elements.PhpIsset.class,
                                                             com.jetbrains.php.lang.psi.elements.PhpUnset.class) != null;
  }

  /** Whether the element is the {@code namespace} keyword. */
  public static boolean isNamespace(com.intellij.psi.PsiElement element) {
    return element != null && "namespace".equalsIgnoreCase(element.getText());
  }

  /** The operands of a chain of binary expressions of one operator, in order: {@code A | B | C} gives the three. */
  public static List<PsiElement> unwrapOperands(BinaryExpression expression) {
    return unwrapOperands(expression, operand -> operand instanceof BinaryExpression &&
                                                 ((BinaryExpression)operand).getOperationType() == expression.getOperationType());
  }

  /** The operands of a chain of concatenations, in order: {@code 'a' . $b . 'c'} gives the three. */
  public static List<PsiElement> unwrapOperands(ConcatenationExpression concatenation) {
    return unwrapOperands(concatenation, operand -> operand instanceof ConcatenationExpression);
  }

  private static List<PsiElement> unwrapOperands(BinaryExpression expression, Predicate<PsiElement> inChain) {
    List<PsiElement> operands = new ArrayList<>();
    for (PsiElement operand : new PsiElement[]{expression.getLeftOperand(), expression.getRightOperand()}) {
      if (inChain.test(operand)) operands.addAll(unwrapOperands((BinaryExpression)operand, inChain));
      else if (operand != null) operands.add(operand);
    }
    return operands;
  }
}
