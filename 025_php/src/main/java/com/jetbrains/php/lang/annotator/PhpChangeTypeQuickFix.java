/*
 * A quick fix on a class reference in a type declaration, with two modes chosen by whether a new
 * type name was given. With a name, the reference is replaced by a class reference of that name;
 * with null, the reference is removed along with the "|" token delimiter of its union. The same
 * null test picks the fix's text, so the label matches the action taken.
 */
package com.jetbrains.php.lang.annotator;

import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Replaces a type of a type declaration, such as {@code void} where it may not stand, by another type; with no new type, removes it from the union. */
public class PhpChangeTypeQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myNewType;

  public PhpChangeTypeQuickFix(ClassReference reference, String newType) {
    super(reference);
    myNewType = newType;
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // opBIT_OR is the "|" token between union members; it is given as the delimiter that goes with
    // the removed type.
    if (myNewType == null) PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opBIT_OR);
    else startElement.replace(PhpPsiElementFactory.createClassReference(project, myNewType));
  }

  @Override
  public String getText() {
    // In delete mode the label shows the reference's current text, i.e. the type about to be
    // removed.
    return myNewType == null ? PhpBundle.message("quick.fix.delete", getStartElement().getText()) : PhpBundle.message("quickfix.change.type.to.0", myNewType);
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.type.family");
  }
}
