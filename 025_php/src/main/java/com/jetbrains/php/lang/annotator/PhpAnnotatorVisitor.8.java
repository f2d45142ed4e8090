package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;
import gnu.trove.THashSet;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;


  /**
   * Each class named in overrides must be among the traits of the class that encloses
   * methodReference. Names are compared case-insensitively. If the class uses no traits at all,
   * nothing is reported.
   */
  public void checkRequiredTraitsArePresent(Collection<ClassReference> overrides, MethodReference methodReference) {
    final PhpClass containingClass = PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF);
    if (containingClass != null) {
      Collection<String> usedTraitNames = new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE);
      ContainerUtil.addAll(usedTraitNames, containingClass.getTraitNames());

      if (!usedTraitNames.isEmpty()) {
        for (ClassReference override : overrides) {
          String fqn = override.getFQN();
          if (fqn != null && !usedTraitNames.contains(fqn)) {
            createErrorAnnotation(holder, override,
                                  PhpBundle.message("required.trait.0.wasn.t.added.to.1", PhpLangUtil.toShortName(fqn),
                                                    PhpLangUtil.toShortName(containingClass.getFQN())),
                                  new PhpAddTraitUseRuleQuickFix(fqn));
          }
        }
      }
    }
  }

  public static boolean constructorAccessibleInContext(@NotNull Method constructor, @Nullable PhpClass contextClass){
    final PhpClass clazz = constructor.getContainingClass();

    // Without a containing class there is nothing to restrict access by.
    if (clazz == null) return true;

    // A trait's constructor counts as being inside the class when the context class uses that
    // trait.
    final boolean insideClass = contextClass != null && (PhpClassHierarchyUtils.classesEqual(contextClass, clazz) ||
                                                         clazz.isTrait() && ArrayUtil.contains(clazz, contextClass.getTraits()));

    if (insideClass) return true;

    final boolean insideClassHierarchy = contextClass != null && (PhpClassHierarchyUtils.isSuperClass(clazz, contextClass, false) ||
                                                                  PhpClassHierarchyUtils.isSuperClass(contextClass, clazz, false));

    final PhpModifier.Access access = constructor.getAccess();

    // Private constructors are never accessible outside the class itself or a trait it uses.
    // Protected constructors are accessible only within the hierarchy, in either direction. Public
    // ones are accessible anywhere.
    return !access.isPrivate() && (insideClassHierarchy || !access.isProtected());

  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    super.visitPhpThrowExpression(throwExpression);

    PhpTypedElement argument = throwExpression.getArgument();
    if (argument != null && !isCouldBeDerivedFromException(throwExpression.getProject(), argument)) {
      createErrorAnnotation(holder,
                            argument,
                            PhpBundle.message("inspection.wrong.exception.type.problem.throw"));
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    super.visitPhpCatch(phpCatch);

    Collection<ClassReference> exceptionTypes = phpCatch.getExceptionTypes();
    for (ClassReference exceptionType : exceptionTypes) {
      if (exceptionType != null && !isCouldBeDerivedFromException(phpCatch.getProject(), exceptionType)) {
        holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.wrong.exception.type.problem.catch"))
          .range(exceptionType)
          .create();
      }
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    super.visitPhpStringLiteralExpression(expression);
    for (PhpPsiElement psiChild = expression.getFirstPsiChild(); psiChild != null; psiChild = psiChild.getNextPsiSibling()) {
      PhpPsiElement firstPsiChild = psiChild.getFirstPsiChild();
      IElementType type = psiChild.getFirstChild().getNode().getElementType();
      // A bare Variable with no inner PSI child is plain "$x" interpolation and is accepted. Any
      // other part is an error unless its first child is a form that interpolation permits.
      if ((!(psiChild instanceof Variable) || firstPsiChild != null) &&
          (firstPsiChild == null || !possiblePartOfStringInterpolation(firstPsiChild.getClass(), type))) {
        createErrorAnnotation(holder, psiChild, PhpBundle.message("only.simple.expressions.are.allowed"));
      }
    }
    if (expression.isHeredoc()) {
      Pair<TextRange, @Nls String> validationMessage = PhpFlexibleHeredocHelper.validateHeredocIndentation(expression);
      if (validationMessage != null) {
        holder.newAnnotation(HighlightSeverity.ERROR, validationMessage.second)
          .range(validationMessage.first.shiftRight(expression.getTextRange().getStartOffset()))
          .create();
      }
    }
    super.visitPhpStringLiteralExpression(expression);
  }

  /**
   * Decides whether an element of this class may sit inside string interpolation. Variables, array
   * accesses and nested strings always may. Field, method and function references may only when
   * the part does not start with "${" or a variable node.
   */
  public static boolean possiblePartOfStringInterpolation(Class<? extends PsiElement> element,
                                                          IElementType firstElementType) {
    return Variable.class.isAssignableFrom(element) ||
           ArrayAccessExpression.class.isAssignableFrom(element) ||
           StringLiteralExpression.class.isAssignableFrom(element) ||
           !PhpTokenTypes.DOLLAR_LBRACE.equals(firstElementType) &&
           !PhpStubElementTypes.VARIABLE.equals(firstElementType) &&
           (FieldReference.class.isAssignableFrom(element) ||
            MethodReference.class.isAssignableFrom(element) ||
            FunctionReference.class.isAssignableFrom(element));
  }

  @Override
  public void visitPhpGotoLabel(PhpGotoLabel label) {
    super.visitPhpGotoLabel(label);
    ASTNode nameNode = label.getNameNode();
    // A goto label without a name node gets no highlighting.
    if (nameNode != null) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(nameNode).textAttributes(PhpHighlightingData.GOTO_LABEL).create();
    }
  }

  /**
   * Returns true unless the type surely cannot be a Throwable. Types convertible to THROWABLE pass
   * at once; otherwise primitive members are skipped, and any name that is not a known class
   * (unresolved, or only an interface) counts as possibly derived. Only when every non-primitive
   * member resolves to a class that is not an interface does this return false.
   */
  public static boolean isCouldBeDerivedFromException(@NotNull Project project, @NotNull PhpTypedElement typedElement) {
    PhpType t = typedElement.getType();
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    if (!PhpType.THROWABLE.isConvertibleFromGlobal(project, t)) {
      for (@Nullable String type : t.global(project).getTypes()) {
        if (PhpType.isPrimitiveType(type)) {
          continue;
        }

        // A name the index does not know as a class may be an unresolved class or an interface, so
        // it is given the benefit of the doubt.
        if (phpIndex.getClassesByFQN(type).isEmpty()) {
          return true;
        }

        if (!phpIndex.getInterfacesByFQN(type).isEmpty()) {
          return true;
        }
      }

      return false;
    }

    return true;
  }

  @Override
  public void visitPhpParameter(Parameter parameter) {
    super.visitPhpParameter(parameter);
    PsiElement method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);

    // Parameters of doc-comment methods are only highlighted. None of the code checks below apply
    // to them.
    if (method instanceof PhpDocMethod) {
      PsiElement typeNode = getDeclaredTypeNode(parameter);
      highlightPhpDocType(typeNode);
      highlightInfo(parameter.getNameNode(), PhpHighlightingData.DOC_PARAMETER);
      return;
    }

    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      if (parameter.isVariadic()) {
        createErrorAnnotation(holder, defaultValue,
                            PhpBundle.message("variadic.parameter.cannot.have.a.default.value"));
      }
      else if (defaultValue instanceof PhpTypedElement) {
        PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
        // Defaults whose type may be null are not checked, because a null default is accepted for
        // any declared type.
        if (!PhpType.intersects(PhpType.NULL, defaultValueType)) {
          checkParameterTypeCompatibility(parameter, defaultValue, defaultValueType);
        }
      }
      // Array literals are exempt here. Any other default must be a constant expression.
      if (!(defaultValue instanceof ArrayCreationExpression) && !PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue)) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("expression.is.not.allowed.as.parameter.default.value"));
      }
    }

    // A variadic parameter followed by another parameter is an error. Only the last parameter may
    // be variadic.
    if (parameter.isVariadic() && parameter.getNextPsiSibling() != null) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("only.the.last.parameter.can.be.variadic"));
    }

    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpTypeDeclaration) {
        for (ClassReference classReference : ((PhpTypeDeclaration)child).getClassReferences()) {
          checkParameterClassReference(classReference);
        }
      }
    }

    // $this cannot be used as a parameter name.
    if ("this".equals(parameter.getName())) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.use.this.as.parameter"));
    }

    // Promoted properties are valid only in a constructor that is not abstract, and they cannot be
    // variadic.
    if (parameter.isPromotedField()) {
      if (defaultValue != null && parameter.getTypeDeclaration() != null) {
        // The cast holds because promoted-field parameters are implemented by
        // PhpPromotedFieldParameterImpl.
        checkTypedPropertyDefaultValue((PhpPromotedFieldParameterImpl)parameter, defaultValue);
      }

      Function parentFunction = (Function)PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
      if (parentFunction instanceof Method && ((Method)parentFunction).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        if (((Method)parentFunction).isAbstract()) {
          createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.promoted.property.in.an.abstract.constructor"));
        }
        else if (parameter.isVariadic()) {
          createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.variadic.promoted.property"));
        }
      }
      else {
        createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.promoted.property.outside.a.constructor"));
      }
      checkNotApplicableModifiers(parameter);
      checkCallablePropertyTypeDeclaration(parameter.getTypeDeclaration());
    }

    highlightInfo(parameter.getNameNode(), PhpHighlightingData.PARAMETER);
  }

  /**
   * Flags every variable modifier on a promoted parameter that is not a visibility modifier. For
   * "var", a fix that replaces it with public is offered besides deletion.
   */
  private void checkNotApplicableModifiers(Parameter parameter) {
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVARIABLE_MODIFIERS) &&
          !PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVISIBILITY_MODIFIERS)) {
        PhpDeleteElementQuickFix deleteElementQuickFix = new PhpDeleteElementQuickFix(child);
        IntentionAction[] fixes;
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwVAR)) {
          fixes = new IntentionAction[]{deleteElementQuickFix, new PhpReplaceWithPublicQuickFix(child)};
        }
        else {
          fixes = new IntentionAction[]{deleteElementQuickFix};
        }
        createErrorAnnotation(holder, child, PhpBundle.message("only.visibility.modifiers.can.be.applied.to.promoted.property"), fixes);
      }
    }
  }

  /**
   * notNulldefaultValueType is known not to include null, because the caller filters that case
   * out. A mixed parameter type accepts any default.
   */
  private void checkParameterTypeCompatibility(Parameter parameter, PsiElement defaultValue, PhpType notNulldefaultValueType) {
    PhpType parameterType = parameter.getDeclaredType().global(parameter.getProject());
    if (parameterType.equals(PhpType.MIXED)) return;
    // A mismatch is either a false/bool conflict, or a non-empty declared type in which no member
    // is compatible with the default.
    if (falseAndBooleanNonCompatible(parameterType, notNulldefaultValueType) ||
        !parameterType.isEmpty() && parameterType.filterOut(
          (t) -> !isCompatible(new PhpType().add(t), notNulldefaultValueType, defaultValue)).isEmpty()) {
      PhpType compatibleType = getCompatibleType(parameterType, notNulldefaultValueType);
      PhpType neededType = new PhpType();
      // Class members of the declared type are replaced by null. If only null remains, the type is
      // made only of classes, so null is the only allowed default. For example, "Foo $a = 1" gives
      // neededType null.
      parameterType
        .getTypes()
        .stream()
        .map(type -> !PhpType.isPrimitiveType(type) ? "\\null" : type)
        .forEach(neededType::add);

      if (neededType.equals(PhpType.NULL)) {
        IntentionAction[] fixes = IntentionAction.EMPTY_ARRAY;
        // A type-change fix is offered only when the compatible type found is made purely of
        // primitives.
        if (compatibleType != null && compatibleType.getTypes().stream().allMatch(PhpType::isPrimitiveType)) {
          fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
        }

        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("default.value.for.parameters.with.a.class.type.can.only.be.null"),
                              fixes);
      }
      else {
        IntentionAction[] fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
        createErrorAnnotation(holder,
                              defaultValue,
                              PhpBundle.message("argument.passed.must.be.of.the.type.0.1.given", neededType, notNulldefaultValueType),
                              fixes);
      }
    }
  }

  private void checkParameterClassReference(ClassReference classReference) {
    checkInvalidClassName(classReference);
    // static is not allowed as a parameter type.
    if (isStaticKeywordClassReference(classReference)) {
      createErrorAnnotation(holder, classReference, PhpBundle.message("static.is.not.allowed.in.parameter.type.declaration"));
    }
  }

  private void highlightPrimitiveTypeHint(@Nullable PsiElement element) {
    PsiElement declaredTypeNode = getDeclaredTypeNode(element);
    if (declaredTypeNode != null && PhpType.isPrimitiveType(declaredTypeNode.getText())) {
      highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.PRIMITIVE_TYPE_HINT);
    }
  }

  @Override
  public void visitPhpFieldTypeDeclaration(PhpFieldType fieldTypeDeclaration) {
    super.visitPhpFieldTypeDeclaration(fieldTypeDeclaration);
    checkCallablePropertyTypeDeclaration(fieldTypeDeclaration);
  }

  /**
   * Accepts null so that promoted parameters without a type declaration can be passed straight in.
   * A callable type is illegal on a typed property.
   */
  private void checkCallablePropertyTypeDeclaration(@Nullable PhpTypeDeclaration fieldTypeDeclaration) {
    if (fieldTypeDeclaration == null) return;

    fieldTypeDeclaration.getClassReferences().stream()
      .filter(r -> PhpLangUtil.equalsClassNames("callable", r.getText()))
      .forEach(r -> createErrorAnnotation(holder, r, PhpBundle.message("php.annotator.typed.property.callable.is.illegal")));
  }

  @Override
  public void visitPhpTypeDeclaration(PhpTypeDeclaration typeDeclaration) {
    final boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject());
    Collection<ClassReference> classReferences = typeDeclaration.getClassReferences();
    for (ClassReference reference : classReferences) {
      boolean isVoid = isVoid(reference);
      // With union types, void in a return type or mixed anywhere must stand alone. "int|void" and
      // "mixed|string" are both errors.
      if (isUnionTypeSupported &&
          (isVoid && typeDeclaration instanceof PhpReturnType || reference.resolveLocalType().equals(PhpType.MIXED)) &&
          classReferences.size() > 1) {
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("can.only.be.used.as.standalone.type", StringUtil.capitalize(reference.getText())),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (isVoid && !(typeDeclaration instanceof PhpReturnType) &&
               PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())) {
        createErrorAnnotation(holder, reference, PhpBundle.message("void.can.only.be.used.as.return.type"),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }

      // Array-style "Foo[]" suffixes are only valid in doc types, so any bracket pair after a real
      // type reference is an error.
      if (getPluralDimension(reference) > 0) {
        createErrorAnnotation(holder, getRangeUntilLastBracket(reference), PhpBundle.message("plural.types.are.not.allowed.in.real.types"),
                              PhpRemoveBracketsFix.INSTANCE, PhpUpdateTypeFix.INSTANCE);
      }

      highlightPrimitiveTypeHint(reference);
    }

    if (isUnionTypeSupported) {
      if (classReferences.size() > 1) {
        checkDuplicateTypes(classReferences);
        // The cast assumes every PhpTypeDeclaration here is a PhpTypeDeclarationImpl.
        boolean nullReferenceExists = ((PhpTypeDeclarationImpl)typeDeclaration).findNullReference() != null;
        SyntaxTraverser.psiApi().children(typeDeclaration).filter(e -> _lambda$visitPhpTypeDeclaration$40(e))
          .forEach(element -> registerInvalidNullabilityNotationError(element, nullReferenceExists));
      }
      else if (typeDeclaration.isNullable() && classReferences.size() == 1 &&
               ContainerUtil.getFirstItem(classReferences).resolveLocalType().equals(PhpType.MIXED)) {
        PsiElement quest = typeDeclaration.getFirstChild();
        createErrorAnnotation(holder, quest, PhpBundle.message("union.types.mixed.cannot.be.nullable"),
                              new PhpDeleteElementQuickFix(quest, PhpBundle.message("quick.fix.delete", "?")));
      }

      if (!classReferences.isEmpty()) {
        List<ClassReference> notNullReferences = ContainerUtil.filter(classReferences, c -> _lambda$visitPhpTypeDeclaration$42(c));
        // If at most one member remains once null is filtered out, the type is effectively just
        // false or null. For example "false" alone, or "null|false". That is an error. With no
        // non-null member, the first reference is checked instead.
        if (notNullReferences.size() <= 1) {
          ClassReference referenceToCheck = ContainerUtil.getFirstItem(notNullReferences, ContainerUtil.getFirstItem(classReferences));
          String name = referenceToCheck.getName();
          if (PhpLangUtil.equalsClassNames(name, "false") || PhpLangUtil.equalsClassNames(name, "null")) {
            createErrorAnnotation(holder, referenceToCheck,
                                  PhpBundle.message("type.null.and.false.cannot.be.used.as.as.standalone.type"));
          }
        }
      }
    }
  }

  /**
   * Counts consecutive "[]" pairs after the reference, skipping whitespace. "Foo[][]" gives 2. A
   * lone "[" not followed by "]" stops the count.
   */
  private static int getPluralDimension(ClassReference reference) {
    PsiElement sibling = reference;
    int res = 0;
    while (PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chLBRACKET) &&
           PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chRBRACKET)) {
      res++;
    }
    return res;
  }

  /**
   * The range spans from the start of the reference through the last bracket token that follows
   * it, so a quick fix covers "Foo[][]" entirely. With no brackets, the range is just the
   * reference.
   */
  private static @NotNull TextRange getRangeUntilLastBracket(@NotNull ClassReference reference) {
    PsiElement lastBracket = reference;
    PsiElement next;
    while (PhpPsiUtil.isOfType(next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(lastBracket, true), PhpTokenTypes.tsBRACKETS)) {
      lastBracket = next;
    }
    TextRange res = TextRange.create(reference.getTextRange().getStartOffset(), lastBracket.getTextRange().getEndOffset());
    return res;
  }
}
