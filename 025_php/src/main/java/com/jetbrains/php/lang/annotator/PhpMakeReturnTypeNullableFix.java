/*
 * A quick fix on a returned null that finds the enclosing function, reads its declared return type
 * as text and replaces it with a nullable form built from that text. Nothing happens when there is
 * no enclosing function or it declares no return type.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Makes the declared return type of the function a returned {@code null} comes from nullable: {@code ?T}. */
public class PhpMakeReturnTypeNullableFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpMakeReturnTypeNullableFix(PsiElement returnArgument) {
    super(returnArgument);
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    Function function = PsiTreeUtil.getParentOfType(startElement, Function.class);
    PhpReturnType returnType = function == null ? null : function.getReturnType();
    if (returnType == null) return;
    // trim drops surrounding whitespace so the "?" prefix attaches directly to the type name.
    String text = returnType.getText().trim();
    // The ?T shorthand cannot be applied to a union in PHP, so text with "|" gets |null appended
    // instead: int|string becomes int|string|null, while int becomes ?int.
    String nullable = text.contains("|") ? text + "|null" : "?" + text;
    returnType.replace(PhpPsiElementFactory.createReturnType(project, nullable));
  }

  @Override
  public String getText() {
    return PhpBundle.message("make.nullable");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }
}
