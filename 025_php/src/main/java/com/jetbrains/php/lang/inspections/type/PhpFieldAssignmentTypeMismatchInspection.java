/*
 * Reports assignments to a class property whose declared type cannot accept the assigned value's
 * type. The left side must be a field reference that resolves to a real, non-constant property
 * with a non-empty declared type other than mixed, resolved globally. A problem is raised if the
 * value may be null while the property is not nullable, or if the declared type is not convertible
 * from the value's global type. Reports carry no quick fix, and the inspection applies only from
 * PHP 7.4 on.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldAssignmentTypeMismatchInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, @SuppressWarnings("unused") final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        final Project project = assignmentExpression.getProject();
        final FieldReference fieldReference = ObjectUtils.tryCast(assignmentExpression.getVariable(), FieldReference.class);
        final PhpTypedElement assignedValue = ObjectUtils.tryCast(assignmentExpression.getValue(), PhpTypedElement.class);

        if (fieldReference != null && assignedValue != null) {
          final Field field = ObjectUtils.tryCast(fieldReference.resolve(), Field.class);
          // Class constants and doc-comment property entries are skipped; only declared properties
          // are checked.
          if (field != null && !field.isConstant() && !(field instanceof PhpDocProperty)) {
            final PhpType fieldType = field.getDeclaredType().global(project);
            // An untyped property has an empty declared type, and mixed accepts anything, so
            // neither is checked.
            if (!fieldType.isEmpty() && !PhpType.MIXED.equals(fieldType)) {
              final PhpType assignedValueType = assignedValue.getGlobalType();
              // The null test runs on its own: a value typed string|null assigned to a string
              // property is reported here, whatever the convertibility check would say.
              if ((!fieldType.isNullable() && PhpType.intersectsGlobal(project, assignedValueType, PhpType.NULL)) ||
                  !fieldType.isConvertibleFromGlobal(project, assignedValueType)) {
                holder.registerProblem(assignmentExpression,
                                       PhpBundle.message("inspection.field.assignment.type.mismatch", fieldType, assignedValueType),
                                       new LocalQuickFix[0]);
              }
            }
          }
        }
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // PHP 7.4 is the level that introduced typed properties.
    return PhpLanguageLevel.PHP740;
  }
}
