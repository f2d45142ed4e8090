package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.TObjectIntHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private static class PhpUpdateTypeFix implements IntentionAction {
    final static IntentionAction INSTANCE = new PhpUpdateTypeFix();

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      return PhpBundle.message("intention.name.replace.brackets.with.types");
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // The caret must sit inside a type declaration; the assert turns a missing one into an error
      // rather than a silent no-op, so the fix should only be offered where such a declaration
      // exists.
      PhpTypeDeclaration typeDeclaration = PhpRemoveBracketsFix.getTypeDeclarationAt(file, editor.getCaretModel().getOffset());
      assert typeDeclaration != null;

      // Maps each bracketed type to its bracket depth, so a reference written with two bracket
      // pairs is recorded with dimension 2 and later pluralised twice.
      final TObjectIntHashMap<PhpType> unpluralisedTypes = new TObjectIntHashMap<>();
      for (ClassReference classReference : typeDeclaration.getClassReferences()) {
        final int pluralDimension = getPluralDimension(classReference);
        if (pluralDimension > 0) {
          // Brackets are stripped from the PSI first, so the type resolved on the next line is the
          // bare element type, not the array form.
          removeBrackets(classReference);
          // A type repeated with different depths keeps only the last depth put, since the map
          // holds one value per type.
          unpluralisedTypes.put(classReference.resolveLocalType().global(project), pluralDimension);
        }
      }

      // Wrapped in a one-element array so the lambda below can reassign it; locals captured by a
      // lambda must be effectively final.
      final PhpType[] newType = {new PhpType().add(typeDeclaration.getGlobalType())};
      unpluralisedTypes.forEachEntry((type, dimension) -> {
        // The bare type is filtered out and its array form added, so "Foo" with dimension 1
        // becomes "Foo[]" instead of sitting next to it.
        newType[0] = newType[0].filter(type).add(type.pluralise(dimension));
        // Returning true keeps the iteration going over every entry.
        return true;
      });

      typeDeclaration.update(newType[0]);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpReplaceWithQuestionQuickFix implements IntentionAction {
    static final IntentionAction[] INSTANCE = new IntentionAction[]{new PhpReplaceWithQuestionQuickFix()};

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      return PhpBundle.message("replace.with.quest");
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      // Either lookup may yield null; the caret may not be inside a member reference at all.
      MemberReference fieldReference = (MemberReference) PhpPsiUtil.getParentByCondition(element, false, MemberReference.class::isInstance);

      PhpExpression classReference = fieldReference != null ? fieldReference.getClassReference() : null;
      // Called with a null class reference when no member reference was found, and the operator
      // check below then fails, so nothing is replaced.
      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      // Only a "??" token directly after the class reference, whitespace aside, is swapped for
      // "?"; any other neighbour leaves the file untouched.
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opCOALESCE)) {
        nextSibling.replace(PhpPsiElementFactory.createQuest(project));
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMakeReferenceAbsoluteQuickFix implements IntentionAction {
    private final String myTraitName;

    private PhpMakeReferenceAbsoluteQuickFix(String traitName) {
      myTraitName = traitName;
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.append.absolute.trait", myTraitName);
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement cursorElement = file.findElementAt(editor.getCaretModel().getOffset());
      PsiElement elementToReplace = PhpPsiUtil.getParentByCondition(cursorElement, false, MethodReference.class::isInstance);
      if (elementToReplace == null) {
        return;
      }

      // The method reference only parses inside a trait adaptation block, so it is built from a
      // throwaway class; the trait name inside that text is never resolved. For trait "A" and text
      // "foo", the parsed text is "A::foo".
      PsiElement elementPart = PhpPsiElementFactory.createPhpPsiFromText(project, MethodReference.class,
                                                                         String.format("class a { use T1 {%s::%s}}", myTraitName, elementToReplace.getText()));
      elementToReplace.replace(elementPart);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpAddTraitUseRuleQuickFix implements IntentionAction {
    private final String myTraitFQN;

    private PhpAddTraitUseRuleQuickFix(String traitFQN) {
      myTraitFQN = traitFQN;
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return PhpBundle.message("intention.name.add.trait.to.use.list", PhpLangUtil.toShortName(myTraitFQN));
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.trait.to.use.list");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement cursorElement = file.findElementAt(editor.getCaretModel().getOffset());
      PhpUseList useList = (PhpUseList)PhpPsiUtil.getParentByCondition(cursorElement, PhpUseList.INSTANCEOF);
      if (useList == null) {
        return;
      }

      // With an empty declaration list, getLastElement returns null, and the new use is placed
      // after the list's first child instead of after a comma.
      PhpUse lastUse = (PhpUse)ArrayUtil.getLastElement(useList.getDeclarations());
      PsiElement lastElement;
      if (lastUse != null) {
        // The comma goes in before the scope check below, so when no scope is found the list is
        // left with a trailing comma and no new entry.
        PsiElement comma = PhpPsiElementFactory.createComma(project);
        lastElement = useList.addAfter(comma, lastUse);
      }
      else {
        lastElement = useList.getFirstChild();
      }

      PhpPsiElement inScope = PhpCodeInsightUtil.findScopeForUseOperator(cursorElement);
      if (inScope == null) {
        return;
      }

      // The name is qualified relative to the namespace and imports in scope, so it may be shorter
      // than the full trait name.
      String importedName = PhpCodeInsightUtil.createQualifiedName(inScope, myTraitFQN);
      // A use element cannot be parsed alone, so it is taken from a throwaway class text.
      PhpUse elementPart = PhpPsiElementFactory.createPhpPsiFromText(project, PhpUse.class, "<?php class a { use " + importedName + ";}");
      useList.addAfter(elementPart, lastElement);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMoveAttributeToStartOfElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpMoveAttributeToStartOfElementQuickFix(PhpAttributesList attribute) {
      super(attribute);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PsiElement elementToMove = startElement.getParent();
      // The copy is taken before deletion, because the original is gone once delete runs.
      PsiElement copyElement = startElement.copy();

      // Inserting before the first child makes the attribute the parent's leading element.
      elementToMove.addBefore(copyElement, elementToMove.getFirstChild());
      startElement.delete();
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.move.attribute.to.start.element");
    }
  }

  private static class PhpReplaceWithPublicQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithPublicQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // A whole modifier list is built only to pull its "public" keyword token out, since the
      // factory makes lists, not single keywords.
      PsiElement newModifierList = PhpPsiElementFactory.createModifierList(project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC);
      PsiElement newModifier = PhpPsiUtil.getChildOfType(newModifierList, PhpTokenTypes.kwPUBLIC);
      // Only the one modifier token at the start element is replaced; other modifiers stay as they
      // are.
      startElement.replace(newModifier);
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.public");
    }
  }
}
