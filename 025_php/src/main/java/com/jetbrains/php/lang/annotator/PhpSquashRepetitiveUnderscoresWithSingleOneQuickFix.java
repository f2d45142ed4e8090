/*
 * A quick fix on a numeric literal. It rewrites the text of the leaf token, collapsing each run of
 * two or more underscores into one, and puts a new leaf of the same token type in its place.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Squashes repeated underscores of a numeric literal into one: {@code 1__000} becomes {@code 1_000}. */
public class PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(PsiElement literal) {
    super(literal);
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // The literal may be a composite element whose first child is the number token, or the token
    // itself; either way, the leaf carrying the text is the one replaced.
    PsiElement leaf = startElement.getFirstChild() != null ? startElement.getFirstChild() : startElement;
    // The regex _{2,} matches only runs of two or more, so 1__000___0 becomes 1_000_0 and single
    // underscores stay; keeping the element type keeps the number token's kind.
    leaf.replace(new LeafPsiElement(leaf.getNode().getElementType(), leaf.getText().replaceAll("_{2,}", "_")));
  }

  @Override
  public String getText() {
    return PhpBundle.message("quickfix.squash.underscores");
  }

  @Override
  public String getFamilyName() {
    return getText();
  }
}
