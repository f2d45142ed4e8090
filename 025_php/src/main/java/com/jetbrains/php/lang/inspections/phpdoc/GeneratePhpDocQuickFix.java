/*
 * Adds a generated doc comment to the nearest named element at or above the problem element. The
 * two shared instances differ only in the on-the-fly flag, which decides whether an editor opens
 * afterwards. insertBefore is shared with PhpAddDocCommentFromBaseQuickFix, so copied and
 * generated comments are placed the same way.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

/** Writes a doc comment before the element whose name is the problem's element; on the fly, then opens its file to edit it. */
public final class GeneratePhpDocQuickFix implements LocalQuickFix {
  public static final LocalQuickFix INSTANCE = new GeneratePhpDocQuickFix(false);
  public static final LocalQuickFix ON_THE_FLY = new GeneratePhpDocQuickFix(true);

  private final boolean myOnTheFly;

  private GeneratePhpDocQuickFix(boolean onTheFly) {
    myOnTheFly = onTheFly;
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.generate.phpdoc");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PhpNamedElement owner = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), PhpNamedElement.class, false);
    // An element that already has a doc comment is left alone, so applying the fix twice adds
    // nothing.
    if (owner == null || owner.getDocComment() != null) return;
    // With false, the generator writes no description line holding the element's name.
    PhpDocComment comment = PhpDocCommentGenerator.constructDocComment(project, owner, false);
    PhpDocComment added = insertBefore(owner, comment);
    // A file that exists only in memory has no virtual file; then no editor is opened.
    VirtualFile file = added.getContainingFile() == null ? null : added.getContainingFile().getVirtualFile();
    if (myOnTheFly && file != null) FileEditorManager.getInstance(project).openFile(file, true);
  }

  /** Puts the comment before the element, or before the list of fields or constants it stands in. */
  static PhpDocComment insertBefore(PhpNamedElement owner, PhpDocComment comment) {
    // For a field, its parent is the anchor, so the comment goes before the whole declaration that
    // holds it, such as `private $a, $b;`, and not inside it.
    PsiElement anchor = owner instanceof Field ? owner.getParent() : owner;
    // The cast relies on addBefore returning the element that was actually inserted into the tree.
    return (PhpDocComment)anchor.getParent().addBefore(comment, anchor);
  }
}
