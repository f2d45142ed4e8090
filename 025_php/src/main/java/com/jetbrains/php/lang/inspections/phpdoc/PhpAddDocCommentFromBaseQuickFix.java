/*
 * Fills a missing doc comment on a method or field by copying one from a member it overrides.
 * getBaseDocComment walks the super methods or super fields through PhpClassHierarchyUtils and
 * keeps the first comment it finds. applyFix inserts a copy through
 * GeneratePhpDocQuickFix.insertBefore, which places a field's comment before its whole
 * declaration.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Copies the doc comment of the method or field that the element overrides before the element. */
public final class PhpAddDocCommentFromBaseQuickFix implements LocalQuickFix {
  public static final LocalQuickFix INSTANCE = new PhpAddDocCommentFromBaseQuickFix();

  private PhpAddDocCommentFromBaseQuickFix() {
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.copy.phpdoc.from.base");
  }

  /** The doc comment of the nearest method or field the element overrides that has one; null for other elements. */
  public static @Nullable PhpDocComment getBaseDocComment(@NotNull PhpNamedElement element) {
    Ref<PhpDocComment> result = new Ref<>();
    if (element instanceof Method) {
      // The callback stores each super method's comment and returns true while that comment is
      // null, so the walk skips members without one and stops at the first that has one.
      PhpClassHierarchyUtils.processSuperMethods((Method)element, (method, subClass, baseClass) -> {
        result.set(method.getDocComment());
        return result.isNull();
      });
    }
    else if (element instanceof Field) {
      // Works as for methods: fields without a comment are skipped, and the walk stops at the
      // first comment found.
      PhpClassHierarchyUtils.processSuperFields((Field)element, (field, subClass, baseClass) -> {
        result.set(field.getDocComment());
        return result.isNull();
      });
    }
    return result.get();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PhpNamedElement owner = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), PhpNamedElement.class, false);
    // When there is no named element, or it is already documented, no base comment is looked up
    // and nothing is inserted.
    PhpDocComment base = owner == null || owner.getDocComment() != null ? null : getBaseDocComment(owner);
    // copy() leaves the base member's comment in place; only the copy is added to this element.
    if (base != null) GeneratePhpDocQuickFix.insertBefore(owner, (PhpDocComment)base.copy());
  }
}
