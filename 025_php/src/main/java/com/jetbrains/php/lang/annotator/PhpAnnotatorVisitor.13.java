package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  public static class PhpAddDefaultMatchArmQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpAddDefaultMatchArmQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(startElement, PhpMatchExpression.class::isInstance);
      // Only offered on a match that has no default arm yet; a second default would be invalid
      // PHP.
      assert matchExpression != null && matchExpression.getDefaultMatchArm() == null;
      appendDefaultMatchArmWithText(project, matchExpression, "throw new \\Exception('Unexpected match value')");
      if (editor == null) return;
      // Pending PSI changes have to be committed to the document before the caret is moved and a
      // template is started on the new arm.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      runTemplate(project, editor, file);
    }

    public static void appendDefaultMatchArmWithText(@NotNull Project project,
                                                     @NotNull PhpMatchExpression matchExpression,
                                                     @NotNull String defaultArmText) {
      // If the match has no arms, the last item is null and both inserts go through addAfter with
      // a null anchor.
      PsiElement toAddAfter = ContainerUtil.getLastItem(matchExpression.getMatchArms());
      // A comma is placed after the last arm first; the default arm is then inserted after that
      // comma, not after the arm itself.
      toAddAfter = matchExpression.addAfter(PhpPsiElementFactory.createComma(project), toAddAfter);
      matchExpression.addAfter(createDefaultMatchArm(project, defaultArmText), toAddAfter);
    }

    private static void runTemplate(@NotNull Project project, Editor editor, PsiFile file) {
      // The match expression is looked up again from the caret because the PSI may have been
      // reformatted by the document commit; the caret is expected to sit inside the edited match.
      PsiElement elementAtCaret = file.findElementAt(editor.getCaretModel().getOffset());
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(elementAtCaret, false, PhpMatchExpression.class::isInstance);
      assert matchExpression != null;
      PhpDefaultMatchArm defaultMatchArm = matchExpression.getDefaultMatchArm();
      assert defaultMatchArm != null;
      PhpExpression body = defaultMatchArm.getBodyExpression();
      assert body != null;
      editor.getCaretModel().moveToOffset(body.getTextRange().getStartOffset());
      TemplateBuilderImpl builder = new TemplateBuilderImpl(body);
      // The whole default body becomes one editable template field, prefilled with its current
      // text, so the user can overwrite the thrown exception straight away.
      builder.replaceElement(body, new ConstantNode(body.getText()));
      TemplateManager.getInstance(project).startTemplate(editor, builder.buildInlineTemplate());
    }

    @NotNull
    private static PhpDefaultMatchArm createDefaultMatchArm(@NotNull Project project, @NotNull String defaultArmText) {
      // The arm text is wrapped in a throwaway match expression so it parses as a default arm;
      // only that arm is taken from the parsed tree.
      PhpDefaultMatchArm defaultMatchArm =
        PhpPsiElementFactory.createFromText(project, PhpDefaultMatchArm.class, "match (a) { default => " + defaultArmText + "};");
      assert defaultMatchArm != null;
      return defaultMatchArm;
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.default.match.arm");
    }
  }

  private static class PhpReplaceWithDefineQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithDefineQuickFix(@Nullable PsiElement constDeclaration) {
      super(constDeclaration);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      Constant constant = (Constant)startElement;
      PsiElement value = constant.getValue();
      // A constant without a value cannot be turned into a define call, so nothing is changed.
      if (value == null) return;

      // The define call goes into the parent of the constant's declaration, just before it, and is
      // built from the presentable FQN and the value's source text.
      String define = String.format("define(\"%s\", %s);", PhpLangUtil.toPresentableFQN(constant.getFQN()), value.getText());
      PsiElement parent = constant.getParent();
      parent.getParent()
        .addBefore(PhpPsiElementFactory.createPhpPsiFromText(project, PhpDefine.class, define).getParent(), parent);
      PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(constant);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.define.call");
    }
  }

  private static class PhpReplaceWithConstantQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithConstantQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpClassFieldsList originalList = (PhpClassFieldsList)startElement.getParent();
      // The field is copied into its own list so a declaration like "public $a = 1, $b = 2;"
      // yields text for just this field, while the other fields stay in the original list.
      PhpClassFieldsList list = FieldImpl.copyListWithSingleField((Field)startElement, originalList);
      Field field = ContainerUtil.getFirstItem(list.getFields());
      PsiElement defaultValue = field.getDefaultValue();
      // A field without a default value has nothing to assign to the constant, so the fix does
      // nothing.
      if (defaultValue == null) return;

      // Text before the field's offset inside the single-field copy is the declaration's
      // modifiers, so "private static $x = 1;" gives "private static const x = 1" inside a dummy
      // class.
      String text = list.getText();
      // keeps the modifiers that precede the field in its declaration list
      String constantText = String.format("class a{%s const %s = %s;}",
                                          text.substring(0, field.getTextRangeInParent().getStartOffset()), field.getName(),
                                          defaultValue.getText());
      originalList.getParent()
        .addBefore(PhpPsiElementFactory.createPhpPsiFromText(project, PhpClassConstantsListImpl.class, constantText),
                   originalList);
      // The original field is removed only after the constant has been inserted, together with its
      // PhpDoc.
      PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)startElement);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.class.constant");
    }
  }

  private static class PhpDeleteFieldQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteFieldQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)startElement);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.field");
    }
  }

  /**
   * Same deletion as its parent class but listed below other fixes.
   */
  private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {
    private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String message) {
      super(element, message);
    }
  }

  private static class PhpSplitIntoSeparateCasesQuickFix implements IntentionAction {
    /**
     * Holds no state, so one shared instance serves every annotation.
     */
    static final IntentionAction INSTANCE = new PhpSplitIntoSeparateCasesQuickFix();

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.separate.case.statements");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Always available; invoke itself exits if the caret is not inside a case.
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpCase phpCase = PhpPsiUtil
        .getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), PhpCase.INSTANCEOF);
      if (phpCase == null) return;

      List<PsiElement> children = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);
      PsiElement anchor = phpCase;
      // the last expression stays in the original case, the others move to new empty cases before it
      for (int i = children.size() - 2; i >= 0; i--) {
        PsiElement child = children.get(i);
        // The comma separating the expression is removed along with it, so the remaining list
        // stays valid.
        PhpCodeEditUtil.removeStatementWithDelivery(child, PhpTokenTypes.opCOMMA);
        PhpCase emptyCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class,
                                                                      String.format("switch(){case %s: }", child.getText()));
        // The inserted copy becomes the next anchor, so earlier expressions land above the cases
        // already added.
        anchor = anchor.getParent().addBefore(emptyCase, anchor);
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }
}
