package com.jetbrains.php.lang.annotator;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  private void highlightFieldNameNode(@NotNull Field field, @Nullable final ASTNode nameNode) {
    if (nameNode == null) {
      return;
    }
    if (field.isConstant()) {
      highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
      return;
    }

    TextAttributesKey tKey = field.getModifier().isStatic() ? PhpHighlightingData.STATIC_FIELD : getInstanceFieldHighlightingData(field);
    highlightInfo(nameNode, tKey);
  }

  private static boolean expressionHasReferenceToConstant(@NotNull Field constant, @NotNull PsiElement expression) {
    return SyntaxTraverser.psiTraverser(expression)
                                        .filter(ClassConstantReference.class)
                                        .filter(ref -> _lambda$expressionHasReferenceToConstant$28(constant, ref))
                                        .filter(ref -> _lambda$expressionHasReferenceToConstant$29(constant, ref))
                                        .isNotEmpty();
  }

  private void checkTypedPropertyDefaultValue(@NotNull Field field, @NotNull PsiElement defaultValue) {
    // Only typed expressions have a type to compare against the declaration.
    if (!(defaultValue instanceof PhpTypedElement)) return;

    PhpType declaredType = field.getDeclaredType();
    // Untyped and mixed properties accept any default value, so no check is needed.
    if (declaredType.isEmpty() || declaredType.equals(PhpType.MIXED)) {
      return;
    }

    PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
    if(isPropertyDefaultValueTypeCompatible(declaredType, defaultValueType)) {
      return;
    }

    PhpType type = getCompatibleType(declaredType, defaultValueType);
    createIncompatibleDefaultValueAnnotation(holder, declaredType, defaultValue, getChangeFieldTypeFixes(field, defaultValue, declaredType, type));
  }

  private static IntentionAction[] getChangeFieldTypeFixes(@NotNull Field field,
                                                           @NotNull PsiElement defaultValue,
                                                           @NotNull PhpType declaredType,
                                                           @Nullable PhpType type) {
    // No change-type fix is offered when no single compatible type exists, or when the field
    // overrides or is overridden, because changing one declaration in a hierarchy would break the
    // others.
    if (type == null || isInsideHierarchy(field)) return IntentionAction.EMPTY_ARRAY;

    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory =
      newType -> new PhpChangeFieldTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);

    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  private static IntentionAction[] getChangeParameterTypeFixes(@NotNull Parameter parameter,
                                                               @NotNull PsiElement defaultValue,
                                                               @NotNull PhpType declaredType,
                                                               @Nullable PhpType type) {
    if (type == null) return IntentionAction.EMPTY_ARRAY;

    final Method method = (Method)PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    // A parameter of a method that overrides or is overridden gets no fix, for the same reason as
    // fields; a parameter outside any method is still offered one.
    if (method != null && isInsideHierarchy(method)) return IntentionAction.EMPTY_ARRAY;

    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory =
      newType -> new PhpChangeParameterTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);

    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  private static IntentionAction[] getChangeTypeFixes(@NotNull PsiElement defaultValue,
                                                      @NotNull PhpType declaredType,
                                                      @NotNull PhpType type,
                                                      @NotNull java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> typeFixerFactory) {
    Collection<IntentionAction> fixes = new ArrayList<>();

    // The suggested replacement type has a bare false widened to bool, since the first fix must be
    // a type a plain property or parameter can declare.
    PhpChangeTypeToMatchDefaultValueFix changeFix = typeFixerFactory.apply(ParameterImpl.replaceFalseWithBoolean(type));
    fixes.add(changeFix);

    // Appending the default value's type to the declared type yields a union, so these fixes are
    // offered only when the project's language level supports union types.
    if (PhpLanguageFeature.UNION_TYPES.isSupported(defaultValue.getProject())) {
      final PhpType appendedType = new PhpType().add(declaredType).add(type);
      fixes.add(typeFixerFactory.apply(appendedType));
      // An appended union that still names false also gets a variant with false widened to bool,
      // so up to three fixes are offered: replace, append, append with bool.
      if (appendedType.getTypes().contains("\\" + "false")) { //NON-NLS
        fixes.add(typeFixerFactory.apply(ParameterImpl.replaceFalseWithBoolean(appendedType)));
      }
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  private static boolean isInsideHierarchy(@NotNull PhpClassMember classMember) {
    PhpModifier modifier = classMember.getModifier();
    // Private members cannot take part in overriding, so the hierarchy search is skipped for them.
    if (modifier.isPrivate()) return false;

    // Each processor stops at the first member it sees by returning false, so a false overall
    // result means at least one overriding or super member exists.
    boolean isOverriding = !PhpClassHierarchyUtils.processOverridingMembers(classMember, (superMember, subClass, baseClass) -> false);

    return isOverriding || !PhpClassHierarchyUtils.processSuperMembers(classMember, (member, subClass, baseClass) -> false);
  }

  private static void createIncompatibleDefaultValueAnnotation(@NotNull AnnotationHolder holder,
                                                              @NotNull PhpType declaredType,
                                                              @NotNull PsiElement defaultValue,
                                                              IntentionAction @NotNull [] fixes) {
    PhpType globalDeclaredType = declaredType.global(defaultValue.getProject());
    // Only primitive parts of the declared type are kept, because only those can appear in the
    // suggested type of a default value; if none remain, the value is reported as illegal for the
    // whole declared type.
    PhpType typesThatCanHaveDefaultValue = globalDeclaredType.filterOut(Predicates.not(PhpType::isPrimitiveType));
    if (!typesThatCanHaveDefaultValue.isEmpty()) {
      PhpType mustBeType;
      // When the declared type includes iterable, the message names iterable together with array,
      // since an array literal is the only default an iterable property can take.
      if (PhpType.intersects(typesThatCanHaveDefaultValue, PhpType.ITERABLE)) {
        typesThatCanHaveDefaultValue = typesThatCanHaveDefaultValue.filter(PhpType.ITERABLE);
        mustBeType = typesThatCanHaveDefaultValue.add(PhpType.ARRAY);
      }
      else {
        mustBeType = typesThatCanHaveDefaultValue;
      }
      createErrorAnnotation(holder, defaultValue, PhpBundle.message("php.annotator.typed.property.type.mismatch", mustBeType), fixes);
    }
    else {
      createErrorAnnotation(holder, defaultValue, PhpBundle.message("php.annotator.typed.property.illegal.value", globalDeclaredType),
                            fixes);
    }
  }

  private static @Nullable PhpType getCompatibleType(@NotNull PhpType declaredType, @NotNull PhpType defaultValueType) {
    // A suggested type exists only for one unambiguous default value type; a union or unknown type
    // yields null and so no fixes.
    if (defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) {
      return null;
    }
    // Any array-like type, such as a typed list, is suggested as plain array.
    if (PhpType.isArray(defaultValueType)) {
      return PhpType.ARRAY;
    }
    if (PhpType.NULL.equals(defaultValueType)) {
      // A null default keeps the declared type and adds null, for example int becomes int|null,
      // instead of replacing it by null alone.
      return new PhpType().add(declaredType).add(PhpType.NULL);
    }
    return defaultValueType;
  }


  /**
   * Checks whether a default value of the given type is accepted by a property with the given declared type.
   */
  public static boolean isPropertyDefaultValueTypeCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    if(PhpType.MIXED.equals(fieldDeclaredType)) {
      return true;
    }

    // This check runs before the intersection test, because a bool default would otherwise
    // intersect a declared false only through the shared boolean family.
    if (falseAndBooleanNonCompatible(fieldDeclaredType, defaultValueType)) return false;

    // An empty default type means nothing is known about the value, and it is accepted so that no
    // error is shown.
    return defaultValueType.isEmpty() || PhpType.intersects(fieldDeclaredType, defaultValueType) ||
           /* lists are compatible with arrays and iterables */
           (PhpType.intersects(fieldDeclaredType, PhpType.ITERABLE) && PhpType.isArray(defaultValueType)) ||
           (PhpType.intersects(fieldDeclaredType, PhpType.ARRAY) && PhpType.isArray(defaultValueType)) ||
           /* int is compatible with float, but only default value*/
           (PhpType.intersects(fieldDeclaredType, PhpType.FLOAT) && PhpType.intersects(defaultValueType, PhpType.FLOAT_INT)
            /* primitive types and null */
           ) || ((defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) &&
                 fieldDeclaredType.getTypes().stream().allMatch(PhpType::isPrimitiveType));
  }

  /*
  A declared false type does not accept a bool default value.
  */
  private static boolean falseAndBooleanNonCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    return fieldDeclaredType.getTypes().contains("\\" + "false") && defaultValueType.equals(PhpType.BOOLEAN);
  }

  private static TextAttributesKey getInstanceFieldHighlightingData(@Nullable Field field) {
    // A null field is highlighted as public.
    PhpModifier.Access access = field != null ? field.getModifier().getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PUBLIC:
        return PhpHighlightingData.INSTANCE_FIELD;
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_FIELD;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_FIELD;
    }
    return PhpHighlightingData.INSTANCE_FIELD;
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    super.visitPhpConstant(constant);

    if (constant instanceof PhpDefineImpl) {
      final PsiElement[] parameters = ((PhpDefineImpl)constant).getParameters();

      // define() takes the value as its second argument; a call with fewer arguments has nothing
      // to check here.
      if (parameters.length > 1) {
        final PsiElement value = parameters[1];

        if (!allowedDefineValue(value)) {
          createErrorAnnotation(holder, value, PhpBundle.message("constants.may.only.evaluate.to.scalar.values.arrays.or.resources"));
        }
      }
    }
    else {
      final String constantName = constant.getName();

      if (PhpLangUtil.isBuiltInConstant(constantName)) {
        createErrorAnnotation(holder, constant, PhpBundle.message("cannot.redeclare.constant.0", constantName));
      }

      // Highlighting is applied even after a redeclaration error, so the name is still coloured as
      // a constant.
      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);

      final PsiElement value = constant.getValue();

      if (value != null && !PhpCodeValidationUtil.isAllowedAsConstantValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.constant.value"), getFix(constant));
      }

      if (notAllowedConstantDeclarationPlace(constant)) {
        createErrorAnnotation(holder, constant,
                              PhpBundle.message("constants.defined.using.the.const.keyword.must.be.declared.at.the.top.level.scope"),
                              getFix(constant));
      }
    }
  }

  private static IntentionAction[] getFix(Constant constant) {
    final PsiElement value = constant.getValue();
    // The replace-with-define fix is offered only when define() would accept the value.
    return value != null && allowedDefineValue(value)
           ? new IntentionAction[]{new PhpReplaceWithDefineQuickFix(constant)}
           : IntentionAction.EMPTY_ARRAY;
  }

  private static boolean allowedDefineValue(PsiElement value) {
    final PhpIndex index = PhpIndex.getInstance(value.getProject());
    final PhpType type = new PhpType().add(value).global(value.getProject());
    // A value of unknown type is allowed; otherwise one allowed type in the union suffices.
    return type.isEmpty() || ContainerUtil.exists(type.getTypes(), t -> _lambda$allowedDefineValue$34(index, t));
  }

  private static boolean allowedDefineValueType(PhpIndex index, String t) {
    // Anonymous class instances are rejected before the other checks, even though they are
    // objects.
    if (PhpType.isAnonymousClass(t)) {
      return false;
    }

    return PhpType.isNotExtendablePrimitiveType(t) ||
           PhpType.isArray(t) ||
           PhpType.isPluralPrimitiveType(t) ||
           !PhpType.nonPrimitiveWithoutToString(t, index);
  }

  public static boolean notAllowedConstantDeclarationPlace(Constant constant) {
    final PhpNamedElement namedElement =
      (PhpNamedElement)PhpPsiUtil.getParentByCondition(constant, true, PhpNamedElement.INSTANCEOF);
    // Any named parent other than a namespace, such as a class or function, makes the const
    // declaration illegal here.
    if (namedElement != null && !(namedElement instanceof PhpNamespace)) {
      return true;
    }
    final PsiElement statementOrOperator = PhpPsiUtil.getParentByCondition(constant, true, ControlStatement.INSTANCEOF);
    // A const inside a control statement such as if or a loop is not at the top level either.
    return statementOrOperator != null;
  }

  @Override
  public void visitPhpBreak(@NotNull final PhpBreak breakStatement) {
    super.visitPhpBreak(breakStatement);
    checkBreakOrContinue(breakStatement, holder);
  }

  @Override
  public void visitPhpContinue(final PhpContinue continueStatement) {
    super.visitPhpContinue(continueStatement);
    checkBreakOrContinue(continueStatement, holder);
  }

  @Override
  public void visitPhpModifierList(final PhpModifierList modifierList) {
    super.visitPhpModifierList(modifierList);

    final PsiElement parent = modifierList.getParent();
    if (parent instanceof Method) {
      checkMemberModifiers((Method)parent, modifierList, holder);
    }
  }

  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    super.visitPhpNewExpression(expression);

    final ClassReference classReference = expression.getClassReference();
    final PhpClass containingClass = PsiTreeUtil.getParentOfType(expression, PhpClass.class);

    // new static is skipped because its class depends on the runtime call context and cannot be
    // resolved statically.
    if (classReference != null && !PhpLangUtil.equalsClassNames("static", classReference.getName())) {
      final Collection<? extends PhpNamedElement> elements = ClassReferenceImpl.resolveGlobal(classReference, classReference.getName(),
                                                                                              classReference.getNamespaceName(), true);
      // Only a single unambiguous resolution is checked, so duplicate class definitions produce no
      // errors here.
      PsiElement resolvedElement = elements.size() == 1 ? elements.iterator().next() : null;

      if (resolvedElement instanceof PhpClass) {
        final PhpClass clazz = (PhpClass)resolvedElement;

        if (clazz.isInterface()) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.interface", clazz.getName()));
        }
        else if (clazz.isTrait() && !PhpLangUtil.equalsClassNames("self", classReference.getName())) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.trait", clazz.getName()));
        }
        else if (clazz.isAbstract()) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.abstract", clazz.getName()));
        }

        // The constructor check runs even after an interface, trait or abstract error, so both
        // problems can be reported.
        final Method constructor = clazz.getConstructor();
        if (constructor != null && !constructorAccessibleInContext(constructor, containingClass)) {
          PhpClass constructorClass = constructor.getContainingClass();
          // The error needs the constructor's class name; without it nothing is reported.
          if (constructorClass != null) {
            createErrorAnnotation(holder, expression, PhpBundle.message("call.to.0.1.construct.from.invalid.context",
                                                                        constructor.getAccess(), constructorClass.getName()));
          }
        }
      }
    }
  }

  @Override
  public void visitPhpTraitUseRule(PhpTraitUseRule type) {
    super.visitPhpTraitUseRule(type);

    String alias = type.getAlias();
    if (alias != null) {
      MethodReference methodReference = type.getOriginalReference();
      if (methodReference != null) {
        ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
        if (originalTraitReference != null) {
          PhpClass aClass = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
          // An alias that names an existing method of the original trait is reported on the alias
          // name.
          if (aClass != null && aClass.findMethodByName(alias) != null) {
            createErrorAnnotation(holder, type.getNameNode(), PhpBundle.message("trait.already.contains.method", aClass.getName(), alias));
          }
        }
      }
    }

    if (type.isInsteadOf()) {
      final Collection<ClassReference> overrides = type.getOverrides();
      // An insteadof rule without targets is reported, but the remaining checks still run.
      if (overrides.isEmpty()) {
        createErrorAnnotation(holder, type, PhpBundle.message("target.trait.should.be.specified"));
      }

      MethodReference methodReference = type.getOriginalReference();

      if (methodReference == null) {
        return;
      }

      checkRequiredTraitsArePresent(overrides, methodReference);

      ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
      if (originalTraitReference == null) {
        // An empty method reference is left to the parser's own error; only a non-empty bare
        // method name gets the absolute-reference fix.
        if (methodReference.getTextLength() != 0) {
          holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message(
            "inspection.message.absolute.method.reference.should.be.specified.for.insteadof.trait.use.rule"))
            .range(methodReference)
            .withFix(new PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(methodReference))
            .create();
        }
        return;
      }

      PhpClass originalTrait = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
      if (originalTrait == null) {
        return;
      }

      // A trait listed after insteadof must differ from the trait whose method is chosen.
      for (ClassReference override : overrides) {
        if (PhpClassHierarchyUtils.classesEqual(ObjectUtils.tryCast(override.resolve(), PhpClass.class), originalTrait)) {
          createErrorAnnotation(
            holder,
            override,
            PhpBundle.message("method.0.can.t.be.overridden.with.same.trait.1", methodReference.getName(), originalTrait.getName())
          );
        }
      }
    }
    else if (type.getAlias() != null) {
      final MethodReference reference = type.getOriginalReference();
      // A qualified alias is checked by the branch above, so only bare method names are checked
      // for ambiguity here.
      if (reference == null || reference.getFirstPsiChild() instanceof ClassReference) {
        return;
      }
      final List<String> traitsNamesWithResolvedMethod =
        StreamEx.of(reference.multiResolve(false))
          .map(ResolveResult::getElement)
          .select(Method.class)
          .map(PhpClassMember::getContainingClass)
          .nonNull()
          .map(PhpNamedElement::getName)
          .collect(Collectors.toList());
      final String name = reference.getName();
      // A bare alias that resolves in more than one used trait is ambiguous; one fix is offered
      // per trait name found.
      if (traitsNamesWithResolvedMethod.size() > 1) {
        final IntentionAction[] fixes = ContainerUtil.map2Array(traitsNamesWithResolvedMethod, IntentionAction.class,
                                                                traitName -> _lambda$visitPhpTraitUseRule$35(traitName));
        createErrorAnnotation(holder,
                              reference,
                              PhpBundle.message("an.alias.was.defined.for.method.0.which.exists.in.1", name,
                                                StringUtil.join(traitsNamesWithResolvedMethod, ", ")),
                              fixes);
      }
    }
  }
}
