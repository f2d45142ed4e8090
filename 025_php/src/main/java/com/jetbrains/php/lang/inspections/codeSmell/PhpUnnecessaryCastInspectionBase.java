/*
 * Shared detection and quick fix for redundant casts, set up by each subclass through the cast
 * token and conversion function name it returns. A subclass visitor picks positions and calls
 * doCheck. getCastElement then matches either a unary expression whose operator is that token or a
 * call to the global function of that name. It returns the operator or the function-name node as
 * the anchor to highlight. The one shared quick fix later goes from that anchor up to its parent
 * to find the whole cast and replaces it with its operand.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpArrayMapCanBeConvertedToLoopInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpUnnecessaryCastInspectionBase extends PhpInspection {

  protected abstract IElementType getOperationType();

  protected abstract String getFunctionCallName();

  /**
   * The fix class has no fields, so this single instance serves every problem registered by every
   * subclass.
   */
  public static final LocalQuickFix QUICK_FIX = new PhpUnwrapCastQuickFix();

  protected void doCheck(final ProblemsHolder holder, final PsiElement element) {
    final PsiElement castElement = getCastElement(element);
    if (castElement != null) {
      holder.registerProblem(
        castElement,
        PhpBundle.message("inspection.message.unnecessary.cast.to.string",
                          StringUtil.trimStart(StringUtil.trimEnd(element.getText(), "("), ")")),
        ProblemHighlightType.LIKE_UNUSED_SYMBOL,
        QUICK_FIX
      );
    }
  }

  @Nullable
  private PsiElement getCastElement(@Nullable final PsiElement element) {
    // For (bool)$x the operation child is the cast token itself, so only the cast is highlighted
    // and not its operand.
    if ((element instanceof UnaryExpression) && PhpPsiUtil.isOfType(((UnaryExpression)element).getOperation(), getOperationType())) {
      return ((UnaryExpression)element).getOperation();
    } else if (element instanceof FunctionReference) {
      if (PhpArrayMapCanBeConvertedToLoopInspection.isGlobalFunctionCallWithName((FunctionReference)element, getFunctionCallName())) {

        final ASTNode nameNode = ((FunctionReference)element).getNameNode();
        // Only the function name, such as boolval, is highlighted. A call with no name node yields
        // null, and no problem is registered.
        return nameNode != null ? nameNode.getPsi() : null;
      }
    }
    return null;
  }

  private static class PhpUnwrapCastQuickFix implements LocalQuickFix {
    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.unwrap.cast");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // The start element is the anchor returned by getCastElement, so its parent is the
      // UnaryExpression or FunctionReference to unwrap.
      final PsiElement operator = descriptor.getStartElement().getParent();
      if (operator instanceof UnaryExpression) {
        final PhpPsiElement value = ((UnaryExpression)operator).getValue();
        if (value != null) {
          // replace returns the inserted element. If that element is a parenthesised expression
          // whose parentheses are now unnecessary, as when (bool)($a) becomes ($a), the
          // parentheses are dropped too.
          final PsiElement replace = operator.replace(value);
          if (replace instanceof ParenthesizedExpression &&
              PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)replace)) {
            replace.replace(((ParenthesizedExpression)replace).unparenthesize());
          }
        }
      }
      else if (operator instanceof FunctionReference) {
        // Only the first argument is kept, so boolval($x) becomes $x. A call with no arguments is
        // left as it is.
        final PsiElement parameter = ((FunctionReference)operator).getParameter(0);
        if (parameter != null) {
          operator.replace(parameter);
        }
      }
    }
  }
}
