/*
 * Quick fix on a class reference that sits in a class's extends or implements list. It removes the
 * name, with its comma, from the list it is in and rewrites the other list with the name appended.
 * The direction is read from the reference's parent when the fix runs, so one class handles both
 * moves.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** Moves a name from {@code extends} to {@code implements} or back, where it names an interface or a class. */
public class PhpExchangeExtendsImplementsQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * The class whose lists are edited; the base class holds the reference itself as the start
   * element.
   */
  private final PhpClass myClass;

  public PhpExchangeExtendsImplementsQuickFix(PhpClass aClass, ClassReference reference) {
    super(reference);
    myClass = aClass;
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // A parent that is not an extends list is taken to be the implements list.
    boolean fromExtends = startElement.getParent() instanceof ExtendsList;
    // The name is read before the element is removed on the next line.
    String name = startElement.getText();
    PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opCOMMA);
    PsiElement target = fromExtends ? myClass.getImplementsList() : myClass.getExtendsList();
    // The old list's text loses its leading keyword and the whitespace after it, then gets the
    // name: moving B onto implements A gives A, B. A blank or absent list gives just B.
    String names = target == null || target.getText().isBlank() ? name : target.getText().replaceFirst("^\\s*\\w+\\s+", "") + ", " + name;
    PsiElement list = fromExtends ? PhpPsiElementFactory.createImplementsList(project, names) : PhpPsiElementFactory.createExtendsList(project, names);
    if (target != null) target.replace(list);
  }

  @Override
  public String getText() {
    // The shown text names the reference that is being moved.
    return PhpBundle.message("quickfix.exchange.extends.implements", getStartElement().getText());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.exchange.extends.implements.family");
  }
}
