/*
 * Reports a full ternary of the form `isset($x) ? $x : $default` and rewrites it as `$x ??
 * $default`. The visitor checks that the ternary is not short, that it has a false branch, that
 * the isset holds exactly one argument equivalent to the true branch, and that the true branch can
 * have no side effects. The fix rebuilds the expression from the text of both branches.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIssetCanBeReplacedWithCoalesceInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        // A short ternary (`?:`) is skipped.
        if (expression.isShort()) {
          return;
        }
        PhpPsiElement condition = expression.getCondition();
        PhpPsiElement variant = expression.getTrueVariant();

        if (expression.getFalseVariant() != null &&
            sameIssetElements(condition, variant) &&
            !PhpSideEffectDetector.canContainSideEffect(variant)) {
          holder.registerProblem(
            expression,
            PhpBundle.message("inspection.message.can.be.replaced.with.version"),
            PhpReplaceWithCoalesceQuickFix.INSTANCE
          );
        }
      }
    };
  }

  @Override
  @Nullable
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // The `??` operator exists only from PHP 7.0 on, so the inspection is limited to that level.
    return PhpLanguageLevel.PHP700;
  }

  // True when the condition is isset() with a single argument equivalent to the true branch
  private static boolean sameIssetElements(PhpPsiElement condition, PhpPsiElement variant) {
    if (condition instanceof PhpIsset) {
      PhpExpression[] variables = ((PhpIsset)condition).getVariables();
      if (variables.length == 1) {
        // The check is for equivalence in the PSI tree, not for the same element, since the isset
        // argument and the true branch are separate nodes.
        return PsiEquivalenceUtil.areElementsEquivalent(variables[0], variant, (o1, o2) -> 0, null, null, false);
      }
    }
    return false;
  }

  private static class PhpReplaceWithCoalesceQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceWithCoalesceQuickFix();

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.version");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because the problem is registered on the TernaryExpression itself.
      TernaryExpression ternaryExpression = (TernaryExpression)descriptor.getStartElement();
      PhpPsiElement trueVariant = ternaryExpression.getTrueVariant();
      PhpPsiElement falseVariant = ternaryExpression.getFalseVariant();

      // The visitor already required a false branch, so this only guards against a tree that
      // changed after the problem was reported.
      if (trueVariant == null || falseVariant == null) {
        return;
      }

      // Both branches are copied as text, so `isset($a['k']) ? $a['k'] : 'd'` becomes `$a['k'] ??
      // 'd'`.
      ternaryExpression.replace(PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class,
                                                                          trueVariant.getText() + " ?? " + falseVariant.getText()));
    }
  }
}
