/*
 * Reports class properties that have no declared type and, where possible, offers a quick fix that
 * adds one. The visitor skips constants, PHPDoc properties and already typed fields, then takes
 * the field's inferred global type. If that type is only null, it falls back to the return type of
 * a single getter. When no usable type results, the bare problem is registered; otherwise
 * getSuitableTypeForFieldTypeDeclaration narrows the type through composeFieldType and
 * composeType, and the fix is attached only if a declaration string can be rendered.
 */
package com.jetbrains.php.lang.inspections.type;

import com.google.common.base.Predicates;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpAddInferredTypeAsPropertyTypeQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.intentions.generators.PhpAccessorsGenerator;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMissingFieldTypeInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        // Constants and PHPDoc-declared properties are not fields that can take a type
        // declaration, so they are never reported.
        if (field.isConstant() || field instanceof PhpDocProperty) return;

        // check if field type already declared
        if (field.getTypeDeclaration() != null) return;

        PsiElement property = field.getNameIdentifier();

        // The problem is anchored on the name identifier, so a field without one cannot be
        // reported.
        if (property == null) return;

        Project project = field.getProject();

        PhpType fieldType = field.getGlobalType();

        // A type that is empty or only null (for example from a "= null" default) counts as
        // unknown, so the getter is consulted instead.
        if (fieldType.filterNull().isEmpty()) {
          PhpType typeFromGetter = getTypeFromGetter(project, field);

          // With no getter type, or a void one, there is nothing to offer, so the problem is
          // reported without a quick fix and processing stops.
          if (typeFromGetter.isEmpty() || typeFromGetter.equals(PhpType.VOID)) {
            holder.registerProblem(property, PhpBundle.message("inspection.missing.field.type"));
            return;
          }
          else {
            fieldType = typeFromGetter;
          }
        }

        // This may still come back empty, for example when the type contains a resource; then
        // nothing is reported at all.
        PhpType inferredType = getSuitableTypeForFieldTypeDeclaration(project, field, fieldType);
        if (!inferredType.isEmpty()) {
          String typeStr = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, inferredType, field);
          // If the type cannot be written as a declaration string, the field is skipped rather
          // than reported with an unusable fix.
          if (typeStr == null) return;

          if (PhpAddInferredTypeAsPropertyTypeQuickFix.canApplyFix(field)) {
            holder.registerProblem(property, PhpBundle.message("inspection.missing.field.type"),
                                   new PhpAddInferredTypeAsPropertyTypeQuickFix(inferredType, typeStr, isOnTheFly));
          }
        }
      }
    };
  }

  private static @NotNull PhpType getTypeFromGetter(@NotNull Project project, @NotNull Field field) {
    // A field outside a class has no getters to inspect.
    PhpClass clazz = field.getContainingClass();
    if (clazz == null) {
      return PhpType.EMPTY;
    }

    Method[] getters = new PhpAccessorsGenerator(clazz, field).findGetters();
    // Only an unambiguous single getter is trusted; zero or several getters yield EMPTY.
    if (getters.length == 1) {
      PhpType returnType = getters[0].getGlobalType();
      return returnType;
    }
    else {
      return PhpType.EMPTY;
    }
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }

  /**
   * Each type name is tested against these checks, and a single match makes composeType discard
   * the whole type.
   */
  private static final Predicate<String> NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION = Predicates.or(PhpType::isAnonymousClass,
                                                                                                  PhpLangUtil::isClassNameSpecial,
                                                                                                  PhpType::isCallableType,
                                                                                                  type -> "\\resource".equalsIgnoreCase(type),
                                                                                                  type -> "\\void".equalsIgnoreCase(type)
  );

  //returns single concrete type or union type or empty type
  private static @NotNull PhpType getSuitableTypeForFieldTypeDeclaration(@NotNull Project project, @NotNull Field field, @NotNull PhpType fieldType) {
    // A default value that is not a typed element contributes EMPTY, so no null is added later.
    PhpTypedElement defaultValue = ObjectUtils.tryCast(field.getDefaultValue(), PhpTypedElement.class);
    PhpType defaultValueType = defaultValue != null ? defaultValue.getGlobalType() : PhpType.EMPTY;

    PhpType composedType = composeFieldType(project, fieldType, defaultValueType);

    // Without union types only one non-null type can be declared. For example, int|string yields
    // EMPTY, while int|null (size 1 after filtering null) passes.
    if (composedType.filterNull().size() != 1 && !PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return PhpType.EMPTY;
    }

    // The declared type must accept the initializer, otherwise adding it would make the default
    // value invalid.
    return PhpAnnotatorVisitor.isPropertyDefaultValueTypeCompatible(composedType, defaultValueType)
           ? composedType
           : PhpType.EMPTY;
  }

  @NotNull
  public static PhpType composeFieldType(@NotNull Project project, @NotNull PhpType inferredType, @NotNull PhpType defaultValueType) {
    PhpType result = composeType(project, inferredType, NOT_APPLICABLE_TYPE_IN_FIELD_DECLARATION);

    // For example, an inferred int with a null default becomes int|null; mixed already covers
    // null, so nothing is added to it.
    if (defaultValueType.isNullable() && !result.isEmpty() && !PhpType.MIXED.equals(result)) {
      result.add(PhpType.NULL);
    }

    return result;
  }

  /**
   * Returns single type OR union type (when union types are supported)<br>
   * 1. Returns empty type if any type matches the not suitable types predicate <br>
   * 2. Returns mixed if the type contains mixed and mixed type hints are supported, otherwise empty type <br>
   * 3. Converts true (and false when needed) to bool <br>
   * 4. Replaces plural types like String[] with array <br>
   */
  public static @NotNull PhpType composeType(@NotNull Project project, @NotNull PhpType inferredType, Predicate<String> notSuitableTypesPredicate) {
    // Filtering is all-or-nothing: for \int|\resource the filtered size is 1 against 2, so EMPTY
    // is returned.
    PhpType filteredType = inferredType.filterOut(notSuitableTypesPredicate);

    if (filteredType.size() != inferredType.size()) {
      return PhpType.EMPTY;
    }

    // Mixed absorbs every other member, so the result collapses to mixed alone, or to nothing
    // where mixed hints are not supported.
    if (PhpType.intersects(PhpType.MIXED, filteredType)) {
      if (PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project)) {
        return PhpType.MIXED;
      }
      else {
        return PhpType.EMPTY;
      }
    }

    PhpType result = new PhpType();

    // False is widened to bool when union types are unavailable, or when it is the only non-null
    // member (false|null becomes bool|null).
    boolean convertFalseToBool = !PhpLanguageFeature.UNION_TYPES.isSupported(project) || filteredType.filterNull().equals(PhpType.FALSE);


    for (String typeFqn : filteredType.getTypes()) {
      // && binds tighter than ||, so true always becomes bool, while false does so only under the
      // flag. With union types, int|false keeps false.
      if (typeFqn.equalsIgnoreCase("\\false") && convertFalseToBool || typeFqn.equalsIgnoreCase("\\true")) {
        result.add(PhpType.BOOLEAN);

      }
      else if (PhpType.isPluralType(typeFqn)) {
        result.add(PhpType.ARRAY);
      }
      else {
        result.add(typeFqn);
      }
    }


    // special processing for collision int[] and Traversable in one return type
    if (PhpType.intersects(result, PhpType.ITERABLE) && PhpType.intersects(result, PhpType.ARRAY_TRAVERSABLE_TYPE)) {
      // The result is reduced to its members matching ARRAY_TRAVERSABLE_TYPE, so an array and a
      // Traversable are not both kept.
      return result.filter(PhpType.ARRAY_TRAVERSABLE_TYPE);
    }

    return result;
  }
}
