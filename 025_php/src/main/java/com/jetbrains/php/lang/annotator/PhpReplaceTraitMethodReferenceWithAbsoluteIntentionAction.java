package com.jetbrains.php.lang.annotator;

import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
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
    PhpClass aClass = rule == null ? null : PsiTreeUtil.getParentOfType(rule, PhpClass.class);
    if (aClass == null) return;
    // The trait is the first one the class uses that has the method and is not among those after insteadof; it is
    // named as the class's use statement names it.
    for (PhpUseList useList : PsiTreeUtil.getChildrenOfTypeAsList(aClass, PhpUseList.class)) {
      for (PhpUse use : useList.getDeclarations()) {
        PhpReference owner = use.getTargetReference();
        PhpClass trait = owner == null ? null : ObjectUtils.tryCast(owner.resolve(), PhpClass.class);
        if (trait != null && trait.findMethodByName(startElement.getText()) != null &&
            !ContainerUtil.exists(rule.getOverrides(), override -> PhpLangUtil.equalsClassNames(override.getFQN(), trait.getFQN()))) {
          startElement.replace(PhpPsiElementFactory.createMethodReference(project, owner.getText() + "::" + startElement.getText()));
          return;
        }
      }
    }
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
