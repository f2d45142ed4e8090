package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;

import org.jetbrains.annotations.NotNull;

/** Adds a tag, made by the subclass for the owner of the doc comment, at the end of the comment. */
public abstract class PhpAddTagBaseQuickFix<T extends PsiElement> implements LocalQuickFix {
  /** The tag's name with its "@". */
  protected abstract @NotNull String getTagName();

  /** The element the problem's element documents. */
  public abstract @NotNull T getOwner(@NotNull PsiElement element);

  /**
   * The doc comment that receives the tag; applyFix does not check it for null.
   */
  protected abstract @NotNull PhpDocComment getDocComment(@NotNull PsiElement element);

  /**
   * Builds the tag for the owner; the problem's element is passed as well.
   */
  public abstract @NotNull PsiElement getTag(@NotNull Project project, @NotNull T owner, @NotNull PsiElement element);

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.add.doc.tag", getTagName());
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PhpDocComment docComment = getDocComment(element);
    // Owner and tag are taken before the comment is changed.
    PsiElement tag = getTag(project, getOwner(element), element);
    // the tag goes before the closing "*/"
    PsiElement last = docComment.getLastChild();
    // A comment without children has no closing token to insert before, so the tag is appended.
    if (last == null) docComment.add(tag);
    else docComment.addBefore(tag, last);
  }
}
