package com.jetbrains.php.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

/** What the PHP refactorings may take and where they may put it. */
public final class PhpRefactoringUtil {
  private PhpRefactoringUtil() {
  }

  /** An expression, not a statement that is also one. */
  public static boolean isExpression(PsiElement element) {
    // Elements that are both statements and expressions are excluded.
    return element instanceof PhpExpression && !(element instanceof Statement);
  }

  public static boolean isFunction(PsiElement element) {
    return element instanceof Function;
  }

  public static boolean isConstructor(Method method) {
    // Decided by the method name alone.
    return PhpLangUtil.isNewStyleConstructor(method.getName());
  }

  /**
   * Whether the element can be the value of an assignment: an expression that is not the target of an assignment nor a
   * name in a use statement, or a closure; named functions cannot.
   */
  public static boolean canBeAssignmentValue(PsiElement element) {
    // A closure is a value; a named function declaration is not.
    if (element instanceof Function) return ((Function)element).isClosure();
    if (!isExpression(element)) return false;
    PsiElement parent = element.getParent();
    // The target of an assignment, e.g. $a in $a = 1, cannot be taken as a value.
    if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getVariable() == element) return false;
    // Nothing inside a use statement qualifies, at any depth.
    return PhpPsiUtil.getParentByCondition(element, false, PhpUse.INSTANCEOF) == null;
  }

  /** Whether the expression can be moved into a method of its own. */
  public static boolean isExtractableExpression(PsiElement element) {
    return canBeAssignmentValue(element);
  }

  /** Whether a variable can stand for the selected text inside its string: a part of a double-quoted string or a heredoc. */
  public static boolean isEmbedVariableAllowed(PhpIntroduceContext context) {
    // A physical context never qualifies; only text selected inside a string does.
    if (context.isPhysical()) return false;
    PsiElement physical = context.getPhysicalElement();
    if (PhpPsiUtil.isOfType(physical, PhpElementTypes.HEREDOC)) return true;
    // Single-quoted strings do not interpolate variables.
    return physical instanceof StringLiteralExpression && !((StringLiteralExpression)physical).isSingleQuote();
  }

  /** Whether the element uses variables of its function, which another method cannot see ({@code $this} aside). */
  public static boolean containsLocalVariables(PsiElement element) {
    // $this does not count, since another method of the class has it too.
    if (element instanceof Variable && !PhpLangUtil.isThisReference(element)) return true;
    for (Variable variable : PsiTreeUtil.findChildrenOfType(element, Variable.class)) {
      if (!PhpLangUtil.isThisReference(variable)) return true;
    }
    return false;
  }

  /** Whether the expression is made of literals only: strings without variables, numbers, true, false and null, and operators on them. */
  public static boolean isScalarExpressions(PsiElement element) {
    // Parentheses are looked through, e.g. (1 + 2).
    if (element instanceof ParenthesizedExpression) return isScalarExpressions(((ParenthesizedExpression)element).getArgument());
    // A string with a variable inside, e.g. "a$b", is not a literal.
    if (element instanceof StringLiteralExpression) return PsiTreeUtil.findChildOfType(element, Variable.class) == null;
    if (element instanceof ConstantReference) {
      // Only true, false and null count; other constants are not literals here.
      return PhpLangUtil.isTrue(element) || PhpLangUtil.isFalse(element) || PhpLangUtil.isNull(element);
    }
    if (element instanceof UnaryExpression) return isScalarExpressions(((UnaryExpression)element).getValue());
    if (element instanceof BinaryExpression) {
      return isScalarExpressions(((BinaryExpression)element).getLeftOperand()) && isScalarExpressions(((BinaryExpression)element).getRightOperand());
    }
    // Anything else must be a single number token: its first leaf is a number and spans the whole
    // text. A null element gives false.
    PsiElement leaf = element == null ? null : PsiTreeUtil.getDeepestFirst(element);
    return leaf != null && leaf.getNode() != null && PhpTokenTypes.tsNUMBERS.contains(leaf.getNode().getElementType()) &&
           leaf.getTextLength() == element.getTextLength();
  }
}
