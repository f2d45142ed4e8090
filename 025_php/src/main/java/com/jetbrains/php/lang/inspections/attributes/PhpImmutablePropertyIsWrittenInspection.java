/*
 * Reports writes to properties marked with the Immutable attribute, on the property or on its
 * class, when the write happens outside the scope that the attribute allows. For each field
 * reference in write position, the visitor resolves all candidate fields and requires each of them
 * to carry the attribute. It then takes the widest scope declared among them and reports only if
 * every candidate rejects the write. The place of the write is classified as constructor, private
 * or protected context. The declaration order of PropertyWriteScope, narrowest first, decides both
 * which declared scope wins and whether a place is allowed.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionClassConstantArgument;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpImmutablePropertyIsWrittenInspection extends PhpInspection {
  private static final String IMMUTABLE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Immutable";
  /**
   * Used as the attribute's argument when it has none, so a bare Immutable means constructor-only
   * writes.
   */
  private static final PhpExpectedFunctionClassConstantArgument DEFAULT_WRITE_SCOPE =
    new PhpExpectedFunctionClassConstantArgument(IMMUTABLE_ATTRIBUTE_FQN,
                                                 PropertyWriteScope.CONSTRUCTOR.getName(), 0, 0, null, false, true);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        if (((FieldReferenceImpl)fieldReference).isWriteAccess(false)) {
          // A reference can resolve to several fields, for example when the receiver type is
          // ambiguous; all of them are checked.
          List<Field> fields = StreamEx.of(fieldReference.multiResolve(false))
            .map(ResolveResult::getElement)
            .select(PhpAttributesOwner.class)
            .select(Field.class)
            .toList();

          if (fields.isEmpty()) {
            return;
          }

          var attributes = ContainerUtil.map(fields, field -> getImmutableAttribute(field));
          // If any candidate lacks the attribute, the write may target a mutable property, so
          // nothing is reported.
          if (attributes.contains(null)) {
            return;
          }

          final PropertyWriteScope declaredWriteScope = PhpImmutablePropertyIsWrittenInspection.getDeclaredWriteScope(attributes);
          if (declaredWriteScope == null) {
            return;
          }

          // A problem is registered only when no candidate field permits the write here.
          if (fields.stream().allMatch(field -> writeAccessIsNotAllowed(fieldReference, declaredWriteScope, field))) {
            holder.registerProblem(fieldReference,
                                   PhpBundle
                                     .message("inspection.message.immutable.property.write.scope.does.not.allow.write.access.here",
                                              declaredWriteScope.getName()));
          }
        }
      }
    };
  }

  /**
   * Takes each attribute's first argument, or the default, keeps class-constant arguments with a
   * known name, and picks the highest ordinal. For example, CONSTRUCTOR on one field and PROTECTED
   * on another yields PROTECTED. The result is null when no attribute names a known scope.
   */
  private @Nullable static PropertyWriteScope getDeclaredWriteScope(List<@NotNull PhpAttribute> attributes) {
    return StreamEx.of(attributes)
      .map(attribute -> (PhpExpectedFunctionArgument)ContainerUtil.getFirstItem(attribute.getArgumentsValues(), DEFAULT_WRITE_SCOPE))
      .select(PhpExpectedFunctionClassConstantArgument.class)
      .map(constant -> getWriteScope(constant.getConstantName()))
      .nonNull()
      .reverseSorted()
      .findFirst()
      .orElse(null);
  }

  /**
   * A write is rejected when the place has no matching scope, or when the place is wider than the
   * declared scope. For example, declared PRIVATE (ordinal 1) and a write from a subclass
   * (PROTECTED, ordinal 2) gives 1 < 2, which is rejected; a write in the constructor (ordinal 0)
   * is allowed.
   */
  private static boolean writeAccessIsNotAllowed(FieldReference fieldReference, PropertyWriteScope writeScope, Field field) {
    PhpClass containingClass = field.getContainingClass();
    if (containingClass == null) {
      return false;
    }
    PropertyWriteScope placeWriteScope = getWriteScope(fieldReference, containingClass);

    return placeWriteScope == null || writeScope.compareTo(placeWriteScope) < 0;
  }

  private @Nullable static PropertyWriteScope getWriteScope(@NotNull FieldReference place, @NotNull PhpClass fieldClass) {
    // The constructor is checked first, since code inside it would also be classified as PRIVATE,
    // and the narrowest match is wanted.
    final Method constructor = fieldClass.getOwnConstructor();
    if (constructor != null) {
      final Method method = PhpPsiUtil.getParentByCondition(place, false, Method.INSTANCEOF);
      if (method != null && PhpLangUtil.equalsMethodNames(method.getFQN(), constructor.getFQN())) {
        return PropertyWriteScope.CONSTRUCTOR;
      }
    }

    Collection<PhpClass> current = PhpAnnotatorVisitor.resolveCurrentScope(place, null);
    PhpModifier.Access accessibleInContextAccess =
      PhpAnnotatorVisitor.getStrictestAccessibleInContextReferenceAccess(place, fieldClass, current);
    if (accessibleInContextAccess == PhpModifier.Access.PRIVATE) {
      return PropertyWriteScope.PRIVATE;
    }
    else if (accessibleInContextAccess == PhpModifier.Access.PROTECTED) {
      return PropertyWriteScope.PROTECTED;
    }

    // Null means only public access applies here, such as code outside the class hierarchy.
    return null;
  }

  private @Nullable static PhpAttribute getImmutableAttribute(PhpAttributesOwner field) {
    // An attribute on the field itself takes precedence over one on its containing class.
    PhpAttribute attribute = ContainerUtil.getFirstItem(field.getAttributes(IMMUTABLE_ATTRIBUTE_FQN));
    if (attribute != null) return attribute;
    // The cast holds because the visitor passes only Field instances.
    PhpClass containingClass = ((Field)field).getContainingClass();
    return containingClass != null ? ContainerUtil.getFirstItem(containingClass.getAttributes(IMMUTABLE_ATTRIBUTE_FQN)) : null;
  }

  private @Nullable static PropertyWriteScope getWriteScope(@Nullable String constantName) {
    return ContainerUtil.find(PropertyWriteScope.values(), scope -> PhpLangUtil.equalsConstantNames(constantName, scope.getName()));
  }

  /**
   * Constants are ordered from narrowest to widest scope; compareTo and reverseSorted depend on
   * this order.
   */
  private enum PropertyWriteScope {
    CONSTRUCTOR("CONSTRUCTOR_WRITE_SCOPE"),
    PRIVATE("PRIVATE_WRITE_SCOPE"),
    PROTECTED("PROTECTED_WRITE_SCOPE");

    private final String myName;

    PropertyWriteScope(String name) {
      myName = name;
    }

    String getName() {
      return myName;
    }
  }
}
