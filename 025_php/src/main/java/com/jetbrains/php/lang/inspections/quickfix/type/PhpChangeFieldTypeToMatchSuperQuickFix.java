/*
 * Quick fix that finds a field from the problem element, walks the fields it overrides in parent
 * classes and rewrites the field's own type declaration to the first super field's declared type.
 * A field with no type declaration of its own is left alone.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Gives a field the declared type of the field of the same name it overrides. */
public class PhpChangeFieldTypeToMatchSuperQuickFix implements LocalQuickFix {
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.change.field.type.to.match.super");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The field is the element itself, or else a descendant of it, or else, on the next line, an
    // ancestor.
    Field field = element instanceof Field ? (Field)element : PsiTreeUtil.findChildOfType(element, Field.class);
    if (field == null) field = PsiTreeUtil.getParentOfType(element, Field.class);
    if (field == null || field.getTypeDeclaration() == null) return;
    // One-element array so the lambda can hand its result back.
    PhpType[] superType = {null};
    PhpClassHierarchyUtils.processSuperFields(field, (member, subClass, baseClass) -> {
      superType[0] = ((Field)member).getDeclaredType();
      // Returning false stops the walk, so only the first super field reached counts.
      return false;
    });
    // If no super field gave a type, the field is left unchanged.
    if (superType[0] != null) ((PhpTypeDeclaration)field.getTypeDeclaration()).update(superType[0]);
  }

  /** The type declaration of the type, names relative to the place. */
  public static String getDeclaredTypeString(Project project, PhpType type, PsiElement place) {
    // The type text comes from the signature-from-doc fix's helper, with names written relative to
    // the place.
    return PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(place, type, PhpType.EMPTY);
  }
}
