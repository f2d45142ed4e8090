/*
 * Reports an if whose body matches the body of its first elseif, or of a plain if that follows it
 * directly, and offers to join the two conditions with ||. The visitor and the quick fix both call
 * findSameStatementToMerge, so the fix finds its target again from the reported keyword instead of
 * keeping state from the report. areStatementsEquals compares the bodies and treats braces around
 * a single statement as transparent. The fix rewrites the first condition into a parenthesized ||
 * expression and then deletes the branch or statement that was merged.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.intentions.PhpNegateExpressionIntention;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports 'if' conditions that can be merged with sequent 'if's or 'elseif's.
 * For example:
 *
 * <pre>
 * if (condition1) {
 *   return $status;
 * }
 *
 * if (condition2) {
 *   return $status;
 * }
 * </pre>
 *
 * can be replaced with:
 *
 * <pre>
 * if (condition1 || condition2) {
 *   return $status;
 * }
 * </pre>
 */
public class PhpIfCanBeMergedWithSequentialConditionInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If anIf) {
        if (anIf == null) return;

        ControlStatement statementToMerge = findSameStatementToMerge(anIf);
        if (statementToMerge == null) return;

        // The message and the fix name both depend on whether an elseif or a following if is
        // merged.
        boolean elseIf = statementToMerge instanceof ElseIf;
        String text = PhpBundle.message("intention.family.name.can.be.merged.with.sequential", elseIf ? "elseif" : "if");
        // The problem is placed on the first child, the if keyword, and applyFix relies on that by
        // taking the If from the start element's parent.
        holder.registerProblem(anIf.getFirstChild(), text,
                               elseIf ? PhpMergeWithSequentialConditionQuickFix.ELSEIF : PhpMergeWithSequentialConditionQuickFix.IF);
      }
    };
  }

  @Nullable
  private static ControlStatement findSameStatementToMerge(If anIf) {
    Statement statement = anIf.getStatement();
    // An if with no body has nothing to compare, so it is never reported.
    if (statement == null) return null;

    // Only the first elseif is checked; when one exists, the following if is never considered,
    // even if the bodies differ.
    final ElseIf elseIf = ArrayUtil.getFirstElement(anIf.getElseIfBranches());
    if (elseIf != null) {
      // An elseif runs only when the if condition is false, which is how a || b behaves, so
      // identical bodies need no side-effect check here.
      return areStatementsEquals(statement, elseIf.getStatement()) ? elseIf : null;
    }

    // The following if is considered only when this if has no else branch.
    if (anIf.getElseBranch() == null) {
      final PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(anIf, true);
      final If sequentialIf = ObjectUtils.tryCast(nextSibling, If.class);
      // The following if must also be plain, with no else or elseif, because the whole statement
      // is deleted by the fix.
      if (sequentialIf == null || sequentialIf.getElseBranch() != null || sequentialIf.getElseIfBranches().length > 0) return null;

      // The body must not be able to cause side effects: with if (a) X; if (b) X; X runs twice
      // when both hold, but only once in the merged form.
      if (areStatementsEquals(sequentialIf.getStatement(), statement) && !PhpSideEffectDetector.canContainSideEffect(statement)) {
        return sequentialIf;
      }
    }

    return null;
  }

  /**
   * False when either side is null; when exactly one side is a braced block, its single statement
   * is compared instead, so { return $x; } matches return $x;.
   */
  private static boolean areStatementsEquals(@Nullable PsiElement statement, @Nullable PsiElement other) {
    if (statement == null || other == null) return false;

    if (statement instanceof GroupStatement && !(other instanceof GroupStatement)) {
      return areStatementsEquals(((GroupStatement)statement).getOnlyStatement(), other);
    }

    if (!(statement instanceof GroupStatement) && other instanceof GroupStatement) {
      return areStatementsEquals(statement, ((GroupStatement)other).getOnlyStatement());
    }

    // At this point both sides are blocks or both are single statements, so they are compared
    // structurally as they are.
    return PsiEquivalenceUtil.areElementsEquivalent(statement, other, (o1, o2) -> 0, null, null, false);
  }

  private abstract static class PhpMergeWithSequentialConditionQuickFix implements LocalQuickFix {
    /**
     * The two shared instances differ only in the displayed name, which matches the kind of
     * statement being merged.
     */
    private static final PhpMergeWithSequentialConditionQuickFix ELSEIF = new PhpMergeWithSequentialConditionQuickFix() {
      @Override
      public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpBundle.message("intention.family.name.merge.with.sequential", "elseif");
      }
    };
    private static final PhpMergeWithSequentialConditionQuickFix IF = new PhpMergeWithSequentialConditionQuickFix() {
      @Override
      public @NotNull @IntentionFamilyName String getFamilyName() {
        return PhpBundle.message("intention.family.name.merge.with.sequential", "if");
      }
    };

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      If anIf = ObjectUtils.tryCast(descriptor.getStartElement().getParent(), If.class);
      if (anIf == null) return;

      // The target is found again because the code may have changed since the report; if any piece
      // is now missing, the fix does nothing.
      ControlStatement statementToMerge = findSameStatementToMerge(anIf);
      if (statementToMerge == null) return;

      PhpPsiElement conditionToAppend = statementToMerge.getCondition();
      if (conditionToAppend == null) return;

      PhpPsiElement ifCondition = anIf.getCondition();
      if (ifCondition == null) return;

      // The condition is rewritten before the merged statement is deleted.
      addCondition(ifCondition, conditionToAppend);
      statementToMerge.delete();
    }

    private static void addCondition(PhpPsiElement condition, PhpPsiElement conditionToAppend) {
      // Each side is wrapped in parentheses so that a lower-precedence operator inside either
      // condition cannot regroup with ||. For example, conditions $a and $b become ($a) || ($b).
      String text = String.format("(%s) || (%s)", condition.getText(), conditionToAppend.getText());
      // replace returns the inserted element; the cast holds because the factory was asked for a
      // BinaryExpression.
      BinaryExpression appendedCondition =
        (BinaryExpression)condition.replace(PhpPsiElementFactory.createPhpPsiFromText(condition.getProject(), BinaryExpression.class, text));
      // Each operand is then passed to unwrapIfNecessary, one side after the other.
      PhpNegateExpressionIntention.unwrapIfNecessary(appendedCondition.getLeftOperand());
      PhpNegateExpressionIntention.unwrapIfNecessary(appendedCondition.getRightOperand());
    }
  }
}
