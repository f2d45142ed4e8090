package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  /**
   * Quick fix that sways an unknown declare directive name to one of the supported names.
   */
  private static class PhpChangeToSupportDirectiveQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final String myDirectiveName;

    private PhpChangeToSupportDirectiveQuickFix(PsiElement element, String name) {
      super(element);
      myDirectiveName = name;
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // A throwaway declare statement is parsed so that the directive name comes back as a real
      // PSI token, which can then replace the wrong name in place. The value 1 is there only to
      // make the text parse.
      Declare declare = PhpPsiElementFactory.createPhpPsiFromText(project, Declare.class, String.format("declare(%s=1)", myDirectiveName));
      PsiElement name = ContainerUtil.getFirstItem(DeclareImpl.getDirectivesNames(declare));
      // Stops without changing anything if the parsed declare has no directive name.
      if (name == null) return;
      startElement.replace(name);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myDirectiveName);
    }

    /**
     * Builds one quick fix for each supported declare directive of the project, all of which
     * target the same misspelled name.
     */
    public static IntentionAction[] getFixes(@NotNull PsiElement directiveName) {
      return StreamEx.of(PhpKeywordsCompletionContributor.getSupportedDeclareDirectives(directiveName.getProject()))
        .map(name -> new PhpChangeToSupportDirectiveQuickFix(directiveName, name))
        .toArray(IntentionAction.class);
    }
  }

  /**
   * Quick fix that replaces the value of a strict_types directive with the given integer.
   */
  private static class PhpReplaceWithCorrectStrictTypeValueQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final int myValue;

    private PhpReplaceWithCorrectStrictTypeValueQuickFix(PsiElement directiveValue, int value) {
      super(directiveValue);
      myValue = value;
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myValue);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The value is taken from a freshly parsed strict_types declare, so the inserted node is a
      // proper PSI expression and not raw text.
      Declare declare = PhpPsiElementFactory.createPhpPsiFromText(project, Declare.class, "declare(strict_types=" + myValue + ")");
      PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue(declare);
      if (value == null) return;
      startElement.replace(value);
    }
  }

  private static class PhpReplaceWithNullCheckQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithNullCheckQuickFix(PsiElement issetCheck) {
      super(issetCheck);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      // Only a single-argument isset() can show the exact replacement text, such as "$x !== null".
      // With more arguments the generic family name is shown instead.
      PsiElement element = getStartElement();
      if (element instanceof PhpIsset && ((PhpIsset)element).getVariables().length == 1) {
        return PhpBundle.message("intention.family.name.replace.with", ((PhpIsset)element).getVariables()[0].getText() + " !== null");
      }
      return getFamilyName();
    }

    /**
     * Assumes the start element is a PhpIsset, since the cast is unchecked. The whole isset() is
     * replaced with an equivalent chain of isset() groups and null comparisons.
     */
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpExpression[] variables = ((PhpIsset)startElement).getVariables();

      int i = 0;
      List<String> toCheckInIsset = new ArrayList<>(); // concrete variables in position of direct access to isset()
      List<PsiElement> finalArguments = new ArrayList<>(); // final arguments that will be joined by && in replacement code

      // Groups the isset() arguments into runs. Each run of consecutive arguments allowed in
      // isset() becomes one isset(...) call, and each argument not allowed becomes its own "!==
      // null" comparison. The original order is kept, so for isset($a, $b, f()->x, $c) the result
      // is isset($a,$b) && f()->x !== null && isset($c).
      while (i < variables.length) {
        // Each pass of the outer loop first takes the longest run of allowed arguments, then the
        // longest run of disallowed ones. Together these always advance i, so the loop ends.
        while (i < variables.length && allowedForIssetCheck(variables[i])) {
          toCheckInIsset.add(variables[i++].getText());
        }
        if (!toCheckInIsset.isEmpty()) {
          String issetText = "isset(" + StringUtil.join(toCheckInIsset, ",") + ")";

          finalArguments.add(PhpPsiElementFactory.createPhpPsiFromText(project, PhpIsset.class, issetText));
          // The buffer is cleared so that the next allowed run starts a new isset() call. Without
          // the clear, later arguments would repeat earlier ones.
          toCheckInIsset.clear();
        }
        while (i < variables.length && !allowedForIssetCheck(variables[i])) {
          finalArguments.add(PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class, variables[i++].getText() + " !== null"));
        }
      }

      // A single part is used as it is. Two or more parts are joined with "&&" and reparsed into
      // one binary expression. The list is never empty when the isset() has at least one argument.
      final PsiElement toReplace =
        finalArguments.size() == 1 ? finalArguments.get(0)
                                   : PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class,
                                                          StringUtil.join(finalArguments, (e) -> e.getText(), "&&"));

      startElement.replace(toReplace);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.check");
    }
  }

  private static class PhpReplaceWithArrayQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithArrayQuickFix(@Nullable PsiElement listElement) {
      super(listElement);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Only the parenthesised part of list(...) is rewritten into brackets. If either parenthesis
      // is missing, the fix does nothing.
      ASTNode node = startElement.getNode();
      ASTNode lParen = node.findChildByType(PhpTokenTypes.chLPAREN);
      // The last closing parenthesis is used, so that nested parentheses inside the element stay
      // part of the content.
      ASTNode rParen = PhpPsiUtil.getLastChildByType(node, PhpTokenTypes.chRPAREN);

      if (lParen != null && rParen != null) {
        replaceMultiAssignmentElement(project, startElement, lParen.getPsi(), rParen.getPsi(), "[%s]");
      }
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.array");
    }
  }

  private static class PhpReplaceWithListQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithListQuickFix(PsiElement array) {
      super(array);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The parent is passed as the element to rewrite, and the array's first and last children,
      // which are its brackets, mark the content that becomes the list(...) arguments.
      replaceMultiAssignmentElement(project, startElement.getParent(), startElement.getFirstChild(), startElement.getLastChild(), "list(%s)");
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.list");
    }
  }
}
