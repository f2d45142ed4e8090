/*
 * Reports PHP comparisons that the PHP 8 string functions can express and offers a quick fix that
 * rewrites each one. For each function call, the visitor first tries the `strpos(...) === / !==
 * false` pattern for str_contains. Only if that registers nothing does it try `substr(...) ===
 * needle` for str_starts_with or str_ends_with, and then `strpos(...) === / !== 0` for
 * str_starts_with. Every report targets the enclosing binary expression. The nested quick fix
 * rebuilds that expression as a call to the chosen function, putting `!` in front when the
 * original comparison meant the opposite.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStrFunctionsInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // Each check reads only the call and its direct parent, so a call that is not itself an
    // operand of a binary expression is never reported.
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference strFunctionReference) {
        // The str_contains check runs first so that one strpos comparison gets at most one
        // problem; the later checks run only when it returned false.
        if (!checkStrPosToStrContains(strFunctionReference)) {
          checkSubstrToStartsWith(strFunctionReference);
        }
      }

      // Returns true only when a problem was registered. Example: `strpos($h, $n) !== false` maps
      // to str_contains($h, $n), and `strpos($h, $n) === false` maps to !str_contains($h, $n).
      // Other operators, such as `==` or `!=`, and comparisons against anything but false fall
      // through.
      private boolean checkStrPosToStrContains(FunctionReference strFunctionReference) {
        if (PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName(strFunctionReference, "strpos")) {
          PsiElement referenceParent = strFunctionReference.getParent();
          if (referenceParent instanceof BinaryExpression) {
            // A non-zero offset makes strpos start its search part-way into the string, so
            // str_contains would not be equivalent.
            if (!thirdParameterZeroOrAbsent(strFunctionReference)) {
              return false;
            }

            BinaryExpression binaryExpression = (BinaryExpression)referenceParent;
            IElementType operationType = binaryExpression.getOperationType();

            // The && and || short-circuit, so a fix is built only for the operator that matched,
            // with negation true for `===`.
            if (PhpLangUtil.isFalse(getOppositeOperand(strFunctionReference, binaryExpression)) && (
              operationType == PhpTokenTypes.opNOT_IDENTICAL && registerStrContainsFix(strFunctionReference, binaryExpression, false) ||
              operationType == PhpTokenTypes.opIDENTICAL && registerStrContainsFix(strFunctionReference, binaryExpression, true))) return true;
          }
        }
        return false;
      }

      // Returns false without reporting when the call lacks a haystack or needle argument, which
      // lets the caller go on to the other checks.
      private boolean registerStrContainsFix(FunctionReference strFunctionReference, BinaryExpression binaryExpression, boolean negation) {
        LocalQuickFix fix = PhpReplaceWithStrFunctionQuickFixBase.createStrContainsFix(strFunctionReference, binaryExpression, negation);
        if (fix == null) {
          return false;
        }

        holder.registerProblem(binaryExpression,
                               PhpBundle.message("inspection.str.functions.strpos.call.can.be.converted.to.strcontains"),
                               fix);
        return true;
      }

      // Drops everything except `===` and `!==`. The substr patterns are tried only under `===`,
      // and a substr call that matches neither pattern ends up in the strpos-zero check, which
      // rejects it by name.
      private void checkSubstrToStartsWith(FunctionReference strFunctionReference) {
        BinaryExpression binaryExpression = ObjectUtils.tryCast(strFunctionReference.getParent(), BinaryExpression.class);
        if (binaryExpression == null) return;
        IElementType type = binaryExpression.getOperationType();
        if (type != PhpTokenTypes.opIDENTICAL &&
            type != PhpTokenTypes.opNOT_IDENTICAL) {
          return;
        }

        if (type == PhpTokenTypes.opIDENTICAL && PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName(strFunctionReference, "substr")) {
          PsiElement rightOperand = getOppositeOperand(strFunctionReference, binaryExpression);

          if (strStartsWith(strFunctionReference, binaryExpression, rightOperand) ||
              strEndsWith(strFunctionReference, binaryExpression, rightOperand)){
            return;
          }
        }

        // For `!==`, negation is true, so `strpos($h, $n) !== 0` becomes !str_starts_with($h, $n).
        checkStrPosWithZeroComparison(strFunctionReference, binaryExpression, type == PhpTokenTypes.opNOT_IDENTICAL);
      }

      // Example: `strpos($h, $n) === 0` with no offset or a literal 0 offset gives
      // str_starts_with($h, $n); the needle passed to the fix is strpos's second argument.
      private void checkStrPosWithZeroComparison(FunctionReference strFunctionReference, BinaryExpression binaryExpression, boolean negation) {
        if (!thirdParameterZeroOrAbsent(strFunctionReference)) {
          return;
        }

        if (PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName(strFunctionReference, "strpos") &&
            isZero(getOppositeOperand(strFunctionReference, binaryExpression))) {

          LocalQuickFix fix =
            PhpReplaceWithStrFunctionQuickFixBase.createStrStartsWithFix(strFunctionReference, strFunctionReference.getParameter(1),
                                                                         binaryExpression, negation);
          if (fix != null) {
            holder.registerProblem(binaryExpression,
                                   PhpBundle.message("inspection.str.functions.strpos.call.can.be.converted.to.strstartswith"),
                                   fix);
          }
        }
      }

      // Matches `substr($h, 0, strlen($n)) === $n`, where the strlen argument must be
      // PSI-equivalent to the other operand, and reports str_starts_with($h, $n). Here parameter 2
      // is substr's length and parameter 1 is its start.
      private boolean strStartsWith(FunctionReference strFunctionReference, BinaryExpression binaryExpression, PsiElement needle) {
        PsiElement functionReferenceParameter = strFunctionReference.getParameter(2);

        if (functionReferenceParameter instanceof FunctionReference && isZero(strFunctionReference.getParameter(1))) {
          FunctionReference strlenFunctionReference = (FunctionReference)functionReferenceParameter;
          if (PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName(strlenFunctionReference, "strlen")) {
            PsiElement firstParameter = strlenFunctionReference.getParameter(0);
            // Equivalence compares tree structure, so `strlen($a)` against `$b` does not match
            // even if the two hold the same value at run time.
            if (firstParameter != null && needle != null && PsiEquivalenceUtil.areElementsEquivalent(firstParameter, needle)) {

              LocalQuickFix fix =
                PhpReplaceWithStrFunctionQuickFixBase.createStrStartsWithFix(strFunctionReference, needle, binaryExpression, false);

              if (fix != null) {
                holder.registerProblem(binaryExpression,
                                       PhpBundle.message("inspection.str.functions.substr.call.can.be.converted.to.strstartswith"),
                                       fix);
                return true;
              }
            }
          }
        }
        return false;
      }

      // Matches `substr($h, -strlen($n)) === $n`: a negative start of the needle's length takes
      // the tail of the haystack. It reports str_ends_with($h, $n), which is never negated because
      // only `===` reaches here.
      private boolean strEndsWith(FunctionReference strFunctionReference, BinaryExpression binaryExpression, PsiElement needle) {
        PsiElement functionReferenceParameter = strFunctionReference.getParameter(1);

        if (!(functionReferenceParameter instanceof UnaryExpression)){
          return false;
        }

        UnaryExpression unaryExpression = (UnaryExpression)functionReferenceParameter;
        // Requires a unary minus applied directly to a strlen call; a literal like -3 or a
        // parenthesised operand is not matched.
        if (PhpPsiUtil.isOfType(unaryExpression.getOperation(), PhpTokenTypes.opMINUS) && unaryExpression.getValue() instanceof FunctionReference) {

          FunctionReference strlenFunctionReference = (FunctionReference)unaryExpression.getValue();
          if (PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName(strlenFunctionReference, "strlen")) {
            PsiElement firstParameter = strlenFunctionReference.getParameter(0);
            if (firstParameter != null && needle != null && PsiEquivalenceUtil.areElementsEquivalent(firstParameter, needle)) {

              LocalQuickFix fix =
                PhpReplaceWithStrFunctionQuickFixBase.createStrEndsWithFix(strFunctionReference, needle, binaryExpression);

              if (fix != null) {
                holder.registerProblem(binaryExpression,
                                       PhpBundle.message("inspection.str.functions.substr.call.can.be.converted.to.strendswith"),
                                       fix);
                return true;
              }
            }
          }
        }
        return false;
      }
    };
  }

  /**
   * Missing offset and literal 0 are treated alike. Any other expression, even one that evaluates
   * to zero, blocks the strpos rewrites.
   */
  private static boolean thirdParameterZeroOrAbsent(FunctionReference strFunctionReference) {
    PsiElement offsetParameter = strFunctionReference.getParameter(2);
    return offsetParameter == null || isZero(offsetParameter);
  }

  @Nullable
  private static PsiElement getOppositeOperand(FunctionReference currentOperand, BinaryExpression binaryExpression) {
    PsiElement left = binaryExpression.getLeftOperand();
    PsiElement right = binaryExpression.getRightOperand();
    return left == currentOperand ? right : left;
  }

  /**
   * Only a number literal whose text is exactly "0" counts; forms such as 00, 0.0 or 0x0 are not
   * zero here.
   */
  private static boolean isZero(@Nullable PsiElement startIndex) {
    return PhpPsiUtil.isOfType(startIndex, PhpElementTypes.NUMBER) && startIndex.getText().equals("0");
  }

  /**
   * Limits the inspection to PHP 8.0 and later, where str_contains, str_starts_with and
   * str_ends_with exist.
   */
  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  /**
   * One fix class serves all three target functions. The comparison and the haystack go to the
   * base class as start and end elements, and the needle is held separately.
   */
  private static class PhpReplaceWithStrFunctionQuickFixBase extends LocalQuickFixOnPsiElement {
    private final String myFunctionName;
    private final SmartPsiElementPointer<PsiElement> myNeedle;
    private final boolean myNegation;


    protected PhpReplaceWithStrFunctionQuickFixBase(@NotNull String functionName,
                                                    @NotNull PsiElement elementToReplace,
                                                    @NotNull PsiElement haystack,
                                                    @NotNull PsiElement needle,
                                                    boolean negation) {
      super(elementToReplace, haystack);
      myFunctionName = functionName;
      // A smart pointer lets the needle be found again after edits between reporting and applying
      // the fix.
      myNeedle = SmartPointerManager.getInstance(needle.getProject()).createSmartPsiElementPointer(needle);
      myNegation = negation;
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myFunctionName);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement elementToReplace, @NotNull PsiElement haystack) {
      PsiElement needle = myNeedle.getElement();
      if (needle == null) return;

      PsiElement createdReplacement = createElementToReplace(project, haystack, needle);

      if (myNegation) {
        // Negation is applied by re-parsing the built call's text with a leading `!`, for example
        // !str_contains($h, $n).
        createdReplacement = PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class, "!" + createdReplacement.getText());
      }

      elementToReplace.replace(createdReplacement);
    }

    /**
     * Builds the call from source text, so the haystack and needle keep their original spelling,
     * e.g. "str_starts_with($h, $n)".
     */
    protected @NotNull PsiElement createElementToReplace(@NotNull Project project, @NotNull PsiElement haystack, PsiElement needle) {
      return PhpPsiElementFactory.createFunctionReference(project,
                                                          String.format("%s(%s, %s)", myFunctionName, haystack.getText(), needle.getText()));
    }

    /**
     * Uses strpos's first two arguments as haystack and needle; it returns null if either is
     * missing, which the callers treat as "not reported".
     */
    public static @Nullable LocalQuickFix createStrContainsFix(FunctionReference strFunctionReference,
                                                               BinaryExpression binaryExpression,
                                                               boolean negation) {
      PsiElement haystack = strFunctionReference.getParameter(0);
      PsiElement needle = strFunctionReference.getParameter(1);
      return haystack != null && needle != null
             ? new PhpReplaceWithStrFunctionQuickFixBase("str_contains", binaryExpression, haystack, needle, negation)
             : null;
    }

    /**
     * The needle is passed in because it comes from strpos's second argument in one pattern and
     * from the compared operand in the substr pattern.
     */
    public static @Nullable LocalQuickFix createStrStartsWithFix(FunctionReference strFunctionReference,
                                                                 PsiElement needle,
                                                                 BinaryExpression binaryExpression,
                                                                 boolean negation) {
      PsiElement haystack = strFunctionReference.getParameter(0);
      return haystack != null && needle != null
             ? new PhpReplaceWithStrFunctionQuickFixBase("str_starts_with", binaryExpression, haystack, needle, negation)
             : null;
    }

    /**
     * Negation is fixed at false since this fix is only created for `===` comparisons.
     */
    public static @Nullable LocalQuickFix createStrEndsWithFix(FunctionReference strFunctionReference,
                                                               PsiElement needle,
                                                               BinaryExpression binaryExpression) {
      PsiElement haystack = strFunctionReference.getParameter(0);
      return haystack != null && needle != null
             ? new PhpReplaceWithStrFunctionQuickFixBase("str_ends_with", binaryExpression, haystack, needle, false)
             : null;
    }
  }
}
