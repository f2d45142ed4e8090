package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Changes the declared type of a field or parameter to one its default value fits. */
public abstract class PhpChangeTypeToMatchDefaultValueFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final PhpType myDeclaredType;
  private final PhpType myNewType;

  protected PhpChangeTypeToMatchDefaultValueFix(PsiElement defaultValue, PhpType declaredType, PhpType newType) {
    super(defaultValue);
    myDeclaredType = declaredType;
    myNewType = newType;
  }

  /** The type declaration of the field or parameter whose default value it is. */
  protected abstract PhpTypeDeclaration getTypeDeclaration(PsiElement defaultValue);

  /** A type declaration of the owner's kind written as the text. */
  protected abstract PsiElement createTypeDeclaration(Project project, String typeText);

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // Subclasses find the declaration from the default value. A null declaration or null type text
    // leaves the code unchanged.
    PhpTypeDeclaration declaration = getTypeDeclaration(startElement);
    String typeText = PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(startElement, myNewType, PhpType.EMPTY);
    // The subclass builds the replacement so it has the same node kind as its owner, a parameter
    // type or a field type.
    if (declaration != null && typeText != null) declaration.replace(createTypeDeclaration(project, typeText));
  }

  @Override
  public String getText() {
    // The declared type appears only in this text; invoke writes myNewType alone.
    return PhpBundle.message("quickfix.change.type.from.0.to.1", myDeclaredType.toString(), myNewType.toString());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.type.family");
  }
}
