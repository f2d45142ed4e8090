package com.jetbrains.php.lang.annotator;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** In an {@code insteadof} rule, names the trait of a method written without one: {@code foo insteadof B} becomes {@code A::foo insteadof B}. */
public class PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(MethodReference reference) {
    super(reference);
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    PhpTraitUseRule rule = PsiTreeUtil.getParentOfType(startElement, PhpTraitUseRule.class);
    // A missing rule also gives a null trait, so the check below covers both cases.
    PhpClass trait = rule == null ? null : PsiTreeUtil.getParentOfType(rule, PhpClass.class);
    PsiElement traitOfRule = rule == null ? null : rule.getNextPsiSibling();
    // With no class around the rule there is no owner to name, so the code stays as it is.
    if (trait == null) return;
    // When the element after the rule is a class reference, its text becomes the owner; otherwise
    // the enclosing class's name is used.
    String owner = traitOfRule instanceof ClassReference ? traitOfRule.getText() : trait.getName();
    startElement.replace(PhpPsiElementFactory.createMethodReference(project, owner + "::" + startElement.getText()));
  }

  @Override
  public String getText() {
    return PhpBundle.message("quickfix.specify.trait.of.method");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }
}
