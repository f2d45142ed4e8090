/*
 * A quick fix anchored on a returned value that rewrites the function's declared return type to
 * the type given at construction. The function and the new type are captured when the fix is made.
 * invoke turns the type into source text for the returned value's position and swaps the old
 * return type element for one built from that text.
 */
package com.jetbrains.php.lang.annotator;

import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Makes a function's declared return type the type of a value it returns. */
public class PhpChangeReturnTypeAnnotatorFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final Function myFunction;
  private final PhpType myType;

  public PhpChangeReturnTypeAnnotatorFix(PsiElement returnArgument, Function function, PhpType type) {
    super(returnArgument);
    myFunction = function;
    myType = type;
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    PhpReturnType returnType = myFunction.getReturnType();
    // The returned value is passed as the place the type text is written for, with PhpType.EMPTY
    // as the other type argument.
    String typeText = PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(startElement, myType, PhpType.EMPTY);
    // Nothing changes when the function declares no return type or the type yields no text; the
    // fix only replaces a return type and never adds one.
    if (returnType != null && typeText != null) returnType.replace(PhpPsiElementFactory.createReturnType(project, typeText));
  }

  @Override
  public String getText() {
    // The label shows myType's own string form, not the text that invoke writes into the code.
    return PhpBundle.message("quickfix.change.return.type.to.0", myType.toString());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.return.type.family");
  }
}
