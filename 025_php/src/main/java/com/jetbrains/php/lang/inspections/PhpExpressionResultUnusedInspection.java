/*
 * Reports expressions whose value is discarded and whose evaluation cannot have side effects, with
 * a separate message when the expression's type is made only of Throwable subclasses. Elements go
 * through visitPhpElement, which filters out assignments, goto and expressions directly under a
 * use clause; method references first drop constructor calls that are not made on a variable.
 * analyzeExpression then picks the message, and a quick fix is attached only when the expression's
 * parent is a single statement.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddThrowBeforeExceptionQuickFix;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpExpressionResultUnusedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElement(PhpPsiElement element) {
        if (element instanceof PhpExpression) {
          // Assignments and goto are excluded, so their unused value is never reported.
          if (element instanceof AssignmentExpression || element instanceof PhpGoto) return;
          if (!(element.getParent() instanceof PhpUse)) {
            analyzeExpression((PhpExpression)element, holder);
          }
        }
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // Skips constructor calls whose class reference is not a variable, such as calls on a
        // class name; calls through a variable still go on to the general check.
        if (PhpLangUtil.equalsMethodNames(reference.getName(), "__construct") &&
            !(reference.getClassReference() instanceof Variable)) {
          return;
        }
        // Calling visitPhpElement here keeps method references under the same filters once the
        // constructor case is excluded.
        visitPhpElement(reference);
      }
    };
  }

  private static void analyzeExpression(@NotNull PhpExpression psiElement, @NotNull ProblemsHolder holder) {
    // Both conditions must hold: the result is unused, and the side-effect detector, called with
    // both flags true, rules out side effects.
    if (!PhpCodeInsightUtil.isResultUsed(psiElement) &&
        !PhpSideEffectDetector.canContainSideEffect(psiElement, true, true)) {
      boolean isInsideSingleStatement = isInsideSingleStatement(psiElement);
      if (hasOnlyThrowableTypes(psiElement)) {
        registerUnusedThrowable(psiElement, holder, isInsideSingleStatement);
      }
      else {
        registerUnusedExpression(psiElement, holder, isInsideSingleStatement);
      }
    }
  }

  /**
   * The test is made on the parent, because the delete fix removes that parent rather than the
   * expression alone.
   */
  public static boolean isInsideSingleStatement(@NotNull PsiElement psiElement) {
    PsiElement parent = psiElement.getParent();
    return PhpRedundantAssignmentToPromotedFieldInspection.isSingleStatement(parent);
  }

  private static void registerUnusedExpression(@NotNull PhpExpression psiElement,
                                               @NotNull ProblemsHolder holder,
                                               boolean isInsideSingleStatement) {
    PsiElement parent = psiElement.getParent();
    // Deleting the parent is offered only when it is a single statement, so the fix removes just
    // the statement that holds the expression.
    LocalQuickFix[] fixes = isInsideSingleStatement ? new LocalQuickFix[]{new PhpDeleteElementQuickFix(parent)} : LocalQuickFix.EMPTY_ARRAY;
    holder.registerProblem(getElementToHighlight(psiElement), PhpBundle.message("inspection.expression.result.unused.problem"), fixes);
  }

  private static void registerUnusedThrowable(@NotNull PhpExpression expression,
                                              @NotNull ProblemsHolder holder,
                                              boolean insideSingleStatement) {
    // The add-throw fix is offered only for a single statement as well.
    LocalQuickFix[] fixes = insideSingleStatement ? new LocalQuickFix[]{PhpAddThrowBeforeExceptionQuickFix.INSTANCE} : LocalQuickFix.EMPTY_ARRAY;
    holder.registerProblem(getElementToHighlight(expression), PhpBundle.message("inspection.php.throwable.not.thrown.inspection.display.name"), fixes);
  }

  private static @NotNull PsiElement getElementToHighlight(@NotNull PhpExpression psiElement) {
    // A match expression is highlighted at its first child instead of across the whole expression.
    PsiElement element = psiElement instanceof PhpMatchExpression matchExpression ? matchExpression.getFirstChild(): psiElement;
    return element;
  }

  private static boolean hasOnlyThrowableTypes(@NotNull PhpExpression expression) {
    PhpIndex phpIndex = PhpIndex.getInstance(expression.getProject());
    PhpType type = expression.getGlobalType();
    // An empty type gives false, so an untyped expression gets the general message. Otherwise
    // every type must have \Throwable as a supertype in the index, and a single type without it
    // makes the result false.
    return !type.isEmpty() && ContainerUtil.all(type.getTypes(), typeName -> {
      return PhpType.findSuper("\\Throwable", typeName, phpIndex);
    });
  }
}
