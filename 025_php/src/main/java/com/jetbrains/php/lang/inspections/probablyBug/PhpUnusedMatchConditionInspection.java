/*
 * Checks PHP match expressions for arm conditions whose type cannot be compatible with the
 * argument's type. Such conditions can never match, so each one is highlighted like unused code. A
 * quick fix, borrowed from PhpDuplicateMatchConditionInspection, removes the condition. The check
 * runs only when the argument's type is fully known and narrower than mixed. It is limited to PHP
 * 8.0 and later, where match exists.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnusedMatchConditionInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        PhpExpression argument = matchExpression.getArgument();
        if (argument == null) {
          return;
        }
        PhpType argumentType = argument.getGlobalType();
        // With an empty, mixed or partly unknown argument type, any condition might match, so
        // nothing is reported.
        if (argumentType.isEmpty() || PhpType.intersects(argumentType, PhpType.MIXED) || argumentType.hasUnknown()) {
          return;
        }

        for (PhpMatchArm arm : matchExpression.getMatchArms()) {
          // Each condition is tested on its own, so an arm with several conditions may have only
          // some of them flagged and removed.
          for (PhpExpression condition : arm.getConditions()) {
            // The argument type is passed first and the condition's type second, the same order
            // the strict-type check uses for compatibility.
            if (!PhpStrictTypeCheckingInspection.isTypeCompatible(argumentType, condition.getGlobalType())) {
              holder.registerProblem(condition, PhpBundle.message("inspection.message.condition.is.never.matched"),
                                     ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                     PhpDuplicateMatchConditionInspection.getDeleteElementFix(condition,
                                                                                              PhpBundle
                                                                                                .message("quickfix.remove.unused.condition")));
            }
          }
        }
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // match expressions were introduced in PHP 8.0, so the inspection does not run for lower
    // language levels.
    return PhpLanguageLevel.PHP800;
  }
}
