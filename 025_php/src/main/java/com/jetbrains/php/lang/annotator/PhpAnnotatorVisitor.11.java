package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private static class PhpReplaceWithOpHashFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithOpHashFix(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The replacement element is taken from a parsed throwaway match expression; createFromText
      // returns its first '=>' token.
      startElement
        .replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opHASH_ARRAY, "match(1) { true => 1 };"));
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.with.01", "'=>'");
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return getFamilyName();
    }
  }

  private static class PhpRemoveVariableIntention extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpRemoveVariableIntention(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // Removes the variable together with a neighbouring comma, so a list keeps valid separators.
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opCOMMA);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
      final Variable variable = ObjectUtils.tryCast(getStartElement(), Variable.class);
      // Falls back to the family name when the start element is no longer a Variable, for example
      // after it has been invalidated.
      return variable != null ? PhpBundle.message("annotator.fix.remove", variable.getText()) : getFamilyName();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.variable");
    }
  }

  public static class PhpReplaceNullableNotationWithNullAsPartOfUnionType extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpReplaceNullableNotationWithNullAsPartOfUnionType(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpTypeDeclarationImpl typeDeclaration = ObjectUtils.tryCast(startElement.getParent(), PhpTypeDeclarationImpl.class);
      // Runs only when the token's parent is a type declaration that has no 'null' yet, so 'null'
      // is never added twice.
      if (typeDeclaration != null && typeDeclaration.findNullReference() == null) {
        replaceNullableNotationWithNullReference(typeDeclaration, startElement);
      }
    }

    public static void replaceNullableNotationWithNullReference(@NotNull PhpTypeDeclarationImpl typeDeclaration,
                                                                @NotNull PsiElement nullableNotation) {
      // 'null' is added before the nullable marker is deleted, because nullableNotation is removed
      // from the tree by delete.
      typeDeclaration.addTypeReference("null");
      nullableNotation.delete();
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }
  }

  static final class PhpRemoveUnionTypeReference extends LocalQuickFixAndIntentionActionOnPsiElement {
    /**
     * Returns false because invoke may open a popup first; the write action is taken only once a
     * reference has been chosen, or in the direct branch.
     */
    @Override
    public boolean startInWriteAction() {
      return false;
    }

    private PhpRemoveUnionTypeReference(ClassReference classReferenceToRemove, ClassReference found) {
      super(classReferenceToRemove, found);
    }

    @Override
    public void invoke(@NotNull final Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull final PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // With an editor and two references of differing text, the user picks which one to remove
      // from a popup; otherwise the start element is removed directly, which also covers runs
      // without an editor.
      if (editor != null && !startElement.textMatches(endElement)) {
        final ScopeHighlighter highlighter = new ScopeHighlighter(editor);
        JBPopupFactory.getInstance()
          .createPopupChooserBuilder(Arrays.asList(startElement, endElement))
          .setMovable(false).setRequestFocus(true).setResizable(false)
          .setRenderer(SimpleListCellRenderer.create("", item -> PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", item.getText())))
          .setItemChosenCallback((PsiElement element) -> CommandProcessor.getInstance().executeCommand(project, () -> WriteAction.run(
            () -> removeClassReference(element)), element.getText(), null))
          .setItemSelectedCallback((PsiElement item) -> {
            // The selection callback may fire with no item; return so the current highlight is
            // left in place.
            if (item == null) return;
            // Only the currently selected reference stays highlighted, so the previous highlight
            // is cleared first.
            highlighter.dropHighlight();
            highlighter.highlight(item, Collections.singletonList(item));
          })
          .setTitle(PhpBundle.message("popup.title.select.reference.to.remove"))
          .addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              // Closing the popup, whether by choice or cancel, clears any highlight left in the
              // editor.
              highlighter.dropHighlight();
            }
          })
          .createPopup()
          .showInBestPositionFor(editor);
      }
      else {
        WriteAction.run(() -> removeClassReference(startElement));
      }
    }

    public static void removeClassReference(PsiElement item) {
      // The removal proceeds only if the containing file can be made writable; when the user
      // declines, nothing changes.
      if (ReadonlyStatusHandler.ensureFilesWritable(item.getProject(), new VirtualFile[]{item.getContainingFile().getVirtualFile()})) {
        // Drops the reference together with its adjacent '|' separator, so the remaining union
        // stays well-formed.
        PhpCodeEditUtil.removeStatementWithDelivery(item, PhpTokenTypes.opBIT_OR);
      }
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }
  }

  /**
   * Stateless intention, so one shared instance serves every use.
   */
  protected static class PhpRemoveBracketsFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpRemoveBracketsFix();

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.brackets");
    }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return getText();
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Always offered; invoke finds no target and changes nothing when the caret is not inside a
      // bracketed class reference.
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // Reads the caret without a null check, so this action assumes an editor is present.
      final int caretOffset = editor.getCaretModel().getOffset();
      final PhpTypeDeclaration typeDeclaration = getTypeDeclarationAt(file, caretOffset);
      if (typeDeclaration == null) return;

      // Picks the first class reference whose range up to its last bracket contains the caret.
      final ClassReference classReference = ContainerUtil.find(typeDeclaration.getClassReferences(),
                                                               ref -> getRangeUntilLastBracket(ref).containsOffset(caretOffset));
      if (classReference == null) return;

      removeBrackets(classReference);
    }

    @Nullable
    public static PhpTypeDeclaration getTypeDeclarationAt(final PsiFile file, final int caretOffset) {
      // Walks up from the leaf at the caret to the nearest type declaration owner; a null leaf or
      // no such owner yields null.
      PsiElement elementAt = file.findElementAt(caretOffset);
      final PhpTypeDeclarationOwner<?> typeDeclarationOwner =
        (PhpTypeDeclarationOwner<?>)PhpPsiUtil.getParentByCondition(elementAt, PhpTypeDeclarationOwner.class::isInstance);
      return typeDeclarationOwner != null ? typeDeclarationOwner.getTypeDeclaration() : null;
    }
  }

}
