/*
 * A quick fix built on the final superclass that, when invoked, looks up the final keyword in the
 * class and removes it. The label names the class by casting the start element back to PhpClass,
 * which holds because the constructor accepts only a PhpClass.
 */
package com.jetbrains.php.lang.annotator;

import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Removes {@code final} from the class that another class extends. */
public class PhpMakeClassNonFinalQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpMakeClassNonFinalQuickFix(PhpClass superClass) {
    super(superClass);
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // When no final keyword is found, for instance because it was already removed, the fix does
    // nothing.
    PsiElement keyword = PhpPsiUtil.getChildOfType(startElement, PhpTokenTypes.kwFINAL);
    // The delimiter is null, so no neighbouring separator token type is named for removal.
    if (keyword != null) PhpCodeEditUtil.removeStatementWithDelivery(keyword, null);
  }

  @Override
  public String getText() {
    return PhpBundle.message("quickfix.make.class.non.final", ((PhpClass)getStartElement()).getName());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.class.non.final.family");
  }
}
