/*
 * A quick fix that deletes its element; its constructors chain down to the full one. The shortest
 * builds the label from the element's text and passes no delimiter. invoke uses plain deletion
 * when no delimiter token type was given and the delimiter-aware removal otherwise, so callers
 * choose the behaviour only through the constructor they use.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;

/** Deletes the element, with the separator token next to it when one is given (a comma of a list, the colon of a return type). */
public class PhpDeleteElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String myText;
  /**
   * Null means the element is deleted alone.
   */
  private final IElementType myDelimiter;

  public PhpDeleteElementQuickFix(PsiElement element) {
    // The label takes the element's text at construction time, so later edits to the element do
    // not change it.
    this(element, PhpBundle.message("quick.fix.delete", element.getText()));
  }

  public PhpDeleteElementQuickFix(PsiElement element, String text) {
    this(element, text, null);
  }

  public PhpDeleteElementQuickFix(PsiElement element, String text, IElementType delimiter) {
    super(element);
    myText = text;
    myDelimiter = delimiter;
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // startElement is the element given to the constructor.
    if (myDelimiter == null) startElement.delete();
    else PhpCodeEditUtil.removeStatementWithDelivery(startElement, myDelimiter);
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quick.fix.delete.family");
  }
}
