package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpElementWithModifier;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  private void checkCallParamList(FunctionReference reference) {
    PsiElement[] callParams = reference.getParameters();
    // MAX_VALUE means no unpacked argument has been seen yet, so the check below stays false until
    // the first unpacking. For (a, ...b, c, d), lastUnpacked becomes 1 and both c and d are
    // flagged, but b itself is not.
    int lastUnpacked = Integer.MAX_VALUE;
    for (int i = 0; i < callParams.length; ++i) {
      if (PhpPsiUtil.isArgumentUnpacking(callParams[i])) {
        lastUnpacked = i;
      }
      if (lastUnpacked < i) {
        createErrorAnnotation(holder, callParams[i], PhpBundle.message("cannot.use.positional.argument.after.argument.unpacking"));
      }
    }
  }

  @Override
  public void visitPhpIsset(final PhpIsset issetExpression) {
    super.visitPhpIsset(issetExpression);
    PsiElement[] children = issetExpression.getChildren();
    for (PsiElement param: children) {
      if (!allowedForIssetCheck(param)) {
        createErrorAnnotation(holder,
                              param,
                              PhpBundle.message("isset.only.works.with.variables.and.arrays"),
                              new PhpReplaceWithNullCheckQuickFix(issetExpression));
      }
    }
  }

  private static boolean allowedForIssetCheck(final PsiElement param) {
    return param instanceof ArrayAccessExpression || param instanceof Variable || param instanceof FieldReference;
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference reference) {
    super.visitPhpClassConstantReference(reference);
    final ASTNode constantNameNode = reference.getNameNode();
    //CONST
    if (reference.isStatic() && !"class".equalsIgnoreCase(reference.getName())) {
      highlightInfo(constantNameNode, PhpHighlightingData.CONSTANT);
    }
    checkAccessModifiers(reference);
  }

  @Override
  public void visitPhpFieldReference(FieldReference reference) {
    super.visitPhpFieldReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    checkAccessModifiers(reference);
    checkClassNameLiteral(reference);
    PsiElement target = reference.resolve();
    ASTNode nameNode = reference.getNameNode();
    if (nameNode != null) {
      if (target instanceof PhpDocPsiElement) {
        highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
      }
      else {
        PsiElement parent = nameNode.getPsi().getParent();
        // Variable-variable names and the ::class literal are not real fields, so they get no
        // field highlighting.
        if ((!(parent instanceof Variable) || !VariableImpl.isVariableVariable((Variable)parent))
            && !FieldReferenceImpl.isClassNameLiteral(reference)) {
          highlightInfo(nameNode, reference.getReferenceType().isStatic()
                                  ? PhpHighlightingData.STATIC_FIELD
                                  : getInstanceFieldHighlightingData(ObjectUtils.tryCast(target, Field.class)));
        }
      }
    }

    if (target instanceof PhpDocProperty) {
      PsiElement parent = reference.getParent();
      CharSequence nameCS = ((PhpDocTag)target.getParent()).getNameCS();
      // For @property-read, direct assignment, assignment to an element of the property, and
      // postfix increment or decrement all count as writes. Access through $this or the class's
      // own type is exempt.
      if (nameCS.equals("@property-read")) {
        if (parent instanceof ArrayAccessExpression && parent.getParent() instanceof AssignmentExpression &&
            ((AssignmentExpression)parent.getParent()).getVariable() == reference.getParent()
            || (parent instanceof AssignmentExpression &&
                ((AssignmentExpression)parent).getVariable() == reference)
            || (parent instanceof UnaryExpression &&
                PhpTokenTypes.tsUNARY_POSTFIX_OPS.contains(PsiUtilCore.getElementType(((UnaryExpression)parent).getOperation())))) {
          if (isFieldAccessLocal(reference)) return;
          createErrorAnnotation(holder, reference, PhpBundle.message("property.read"));
        }
      }
      else if (nameCS.equals("@property-write")) {
        // A plain assignment to a write-only property is allowed, but a compound assignment such
        // as .= also reads the value and is reported.
        if (parent instanceof AssignmentExpression &&
            ((AssignmentExpression)parent).getVariable() == reference &&
            !(parent instanceof SelfAssignmentExpression)) {
          return;
        }
        if (isFieldAccessLocal(reference)) return;
        createErrorAnnotation(holder, reference, PhpBundle.message("property.write"));
      }
    }
  }

  private void checkClassNameLiteral(@NotNull FieldReference reference) {
    if (FieldReferenceImpl.isClassNameLiteral(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        PhpType type = classReference.getGlobalType();
        // ::class is reported only when the type is known, is not mixed or object, and consists of
        // primitives alone. An empty or partly unresolved type is left alone.
        if (!type.isEmpty() && !PhpType.MIXED.equals(type) && !PhpType.isSubType(PhpType.OBJECT, type) &&
            type.filterPrimitives().isEmpty()) {
          createErrorAnnotation(holder, reference, PhpBundle.message("cannot.use.class.on.primitive.type"));
        }
      }
    }
  }

  private static boolean isFieldAccessLocal(FieldReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;
    // Access through $this counts as local by name alone, even when no class encloses the
    // reference.
    if (classReference instanceof Variable && "this".contentEquals(((Variable)classReference).getNameCS())) return true;
    PhpClass containingClass = (PhpClass)PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    return containingClass != null &&
           PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(classReference.getType().toString()), containingClass.getFQN());
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    super.visitPhpMethodReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    PsiElement resolvedElement = reference.resolve();
    if (resolvedElement instanceof PhpDocPsiElement) {
      highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
    }
    else {
      highlightInfo(reference.getNameNode(),
                    reference.isStatic()
                    ? PhpHighlightingData.STATIC_METHOD_CALL
                    : getInstanceMethodHighlightingData(ObjectUtils.tryCast(resolvedElement, Method.class)));
    }

    PhpExpression classReference = reference.getClassReference();
    // A __clone call is allowed only as parent::__clone(). Calls inside a use clause are not
    // checked.
    if (PhpLangUtil.equalsFunctionNames("__clone", reference.getNameCS()) && classReference != null) {
      if (!(classReference.getParent() instanceof PhpUse)) {
        if (!PhpLangUtil.equalsClassNames("parent", classReference.getName())) {
          ASTNode nameNode = reference.getNameNode();
          if (nameNode == null) return;
          createErrorAnnotation(holder, nameNode, PhpBundle.message("an.object.s.clone.method.cannot.be.called.directly"));
          return;
        }
      }
    }

    // self:: or parent:: calls an abstract method statically, with no late-bound implementation
    // behind it, so such a call is always an error.
    if (isSelfOrParentReference(classReference)) {
      if (resolvedElement instanceof Method && ((Method)resolvedElement).isAbstract()) {
        PhpClass resolvedMethodContainingClass = ((Method)resolvedElement).getContainingClass();
        if (resolvedMethodContainingClass != null) {
          createErrorAnnotation(holder, reference,
                                PhpBundle.message("cannot.call.abstract.method.0.1",
                                                  resolvedMethodContainingClass.getName(),
                                                  ((Method)resolvedElement).getName()));
        }
      }
    }

    checkAccessModifiers(reference, resolvedElement);
    checkCallParamList(reference);
  }

  private void checkCorrectNullsafeDereferencing(MemberReference reference) {
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference.getClassReference(), true);
    // The token right after the object expression being ?? means the `?->` operator was mistyped,
    // and the quick fix replaces it.
    if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opCOALESCE)) {
      createErrorAnnotation(holder,
                            sibling,
                            PhpBundle.message("incorrect.null.safe.operator"),
                            PhpReplaceWithQuestionQuickFix.INSTANCE);
    }
  }

  private static boolean isSelfOrParentReference(@Nullable PhpExpression classReference) {
    return classReference instanceof ClassReference &&
           (PhpLangUtil.isSelfReference((ClassReference)classReference) || PhpLangUtil.isParentReference(classReference));
  }

  private static TextAttributesKey getInstanceMethodHighlightingData(@Nullable Method method) {
    // An unresolved method is highlighted as public.
    PhpModifier.Access access = method != null ? method.getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL;
      default:
        return PhpHighlightingData.INSTANCE_METHOD_CALL;
    }
  }

  private void checkAccessModifiers(final MemberReference reference) {
    checkAccessModifiers(reference, reference.resolve());
  }

  private void checkAccessModifiers(MemberReference reference, PsiElement resolvedElement) {
    ASTNode nameNode = reference.getNameNode();
    // An empty name node means the reference is incomplete while typing, and there is nothing to
    // highlight.
    if (nameNode == null || nameNode.getTextLength() == 0) return;

    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return;

    if (!(resolvedElement instanceof PhpClassMember)) return;
    PhpClass declaringClass = ((PhpClassMember)resolvedElement).getContainingClass();

    PhpModifier.Access access = ((PhpElementWithModifier)resolvedElement).getModifier().getAccess();
    Collection<PhpClass> current = resolveCurrentScope(reference, access);

    PhpModifier.Access accessibleInContextAccess = getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, current);
    if (accessibleInContextAccess.isWeakerThan(access)) {
      // The magic method that would intercept an inaccessible member depends on the member kind
      // and on the kind of access. Method calls use __callStatic or __call, field writes use __set
      // and field reads use __get. Class constants get null, so no magic method can excuse them.
      String magicName = reference instanceof MethodReference ? reference.isStatic() ? "__callStatic" : "__call" :
                         reference instanceof FieldReference ? ((FieldReference)reference).isWriteAccess() ? "__set" : "__get" : null;
      boolean hasMagic = declaringClass != null &&
                         PhpCodeInsightUtil.hasMagicMethod(declaringClass.getType(),
                                                           PhpIndex.getInstance(resolvedElement.getProject()),
                                                           magicName);
      // If the declaring class has no magic method, a scope class reached through $this or by its
      // own name may still supply one.
      if (!hasMagic && !current.isEmpty()) {
        hasMagic = ContainerUtil.exists(current, c -> hasMagic(reference, resolvedElement, classReference, c, magicName));
      }
      // When a magic method exists, the access goes through it at run time, so only a warning is
      // reported instead of an error.
      if (hasMagic) {
        holder.newAnnotation(HighlightSeverity.WARNING,
                             PhpBundle.message("member.has.0.access.but.class.has.magic.method.1", access, magicName)).range(nameNode).create();
      }
      else {
        holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("member.has.0.access", access))
          .range(nameNode)
          .withFix(new PhpAdjustMemberAccessFix(reference, accessibleInContextAccess))
          .create();
      }
    }
  }

  private static boolean hasMagic(MemberReference reference,
                                  PsiElement resolvedElement,
                                  PhpExpression classReference,
                                  PhpClass current,
                                  String magicName) {
    String classReferenceName = classReference.getName();
    // The scope class's magic method only applies when the reference goes through $this or names
    // that class directly.
    if (!PhpLangUtil.isThisReference(classReferenceName) && !PhpLangUtil.equalsClassNames(classReferenceName, current.getNameCS())) {
      return false;
    }

    // A call made from inside the magic method itself is not excused by that method, because PHP
    // would not route it back through the same method.
    Method currentMethod = PsiTreeUtil.getParentOfType(reference, Method.class);
    return (currentMethod == null || !PhpLangUtil.equalsMethodNames(magicName, currentMethod.getNameCS())) &&
           PhpCodeInsightUtil.hasMagicMethod(current.getType(), PhpIndex.getInstance(resolvedElement.getProject()), magicName);
  }

  public static @NotNull Collection<PhpClass> resolveCurrentScope(MemberReference reference, PhpModifier.Access access) {
    Function parentFunction = (Function)PhpPsiUtil.getParentByCondition(reference, Function.INSTANCEOF);
    if (parentFunction != null && parentFunction.isClosure()) {
      // Inside a closure, the classes it may be rebound to through Closure::bind or bindTo decide
      // member visibility. When any are found they replace the lexically enclosing class entirely.
      List<PhpClass> closureBoundClasses = (List<PhpClass>)PhpReferenceImpl.extendedResolve2(reference, resolveClosureBoundClasses(parentFunction));
      if (!closureBoundClasses.isEmpty()) {
        return closureBoundClasses;
      }
    }

    PhpClass current = PhpClassImpl.getContainingClass(reference);
    // Outside a class body, the $this type is resolved only for non-public members, because public
    // access never depends on scope.
    if (current == null && access != PhpModifier.Access.PUBLIC) {
      current = resolveThis(reference);
    }

    return current != null ? Collections.singleton(current) : Collections.emptyList();
  }

  private static Collection<PhpClass> resolveClosureBoundClasses(Function function) {
    PsiElement expression = function.getParent();
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.CLOSURE)) {
      PsiElement parent = expression.getParent();
      if (parent instanceof ParameterList) {
        return resolveClosureBoundClassesFromBindCallArgument(PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance));
      }
      if (parent instanceof AssignmentExpression) {
        PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
        if (((AssignmentExpression)parent).getValue() == expression && variable instanceof Variable) {
          return resolveClosureBoundClassesFromVariableUsage(variable);
        }
      }
    }

    return Collections.emptySet();
  }

  private static @NotNull Collection<PhpClass> resolveClosureBoundClassesFromVariableUsage(PhpPsiElement variable) {
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction == null) return Collections.emptySet();
    CharSequence variableName = instruction.getVariableName();

    Collection<PhpClass> res = new HashSet<>();

    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) return true;
        // A write reassigns the variable, so later uses no longer refer to this closure and the
        // successor walk stops along this path.
        if (instruction.getAccess().isWrite()) return false;

        PsiElement parent = instruction.getAnchor().getParent();
        if (parent instanceof ParameterList) {
          res.addAll(resolveClosureBoundClassesFromBindCallArgument(PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance)));
        }
        else if (parent instanceof MethodReference && ((MethodReference)parent).getClassReference() == instruction.getAnchor()) {
          res.addAll(resolveClosureBoundClassesFromBindCallArgument((MethodReference)parent));
        }

        // Returning the default result continues the walk, so every later read of the variable is
        // inspected and all of their bind targets are collected.
        return super.processAccessVariableInstruction(instruction);
      }
    });

    return res;
  }

  private static Collection<PhpClass> resolveClosureBoundClassesFromBindCallArgument(@Nullable MethodReference methodReference) {
    if (methodReference == null) return Collections.emptyList();

    PhpIndex index = PhpIndex.getInstance(methodReference.getProject());

    // One FQN can match several classes in the index, and all of them are kept as possible scopes.
    return getReboundScopeFqn(methodReference).stream()
      .flatMap(s -> index.getAnyByFQN(s).stream())
      .collect(Collectors.toSet());
  }

  private static @Nullable PsiElement getReboundArgument(MethodReference methodReference) {
    // Closure::bind takes the closure, the new $this and the scope as arguments 0, 1 and 2. bindTo
    // takes the new $this and the scope as arguments 0 and 1, so in both cases the scope argument
    // is the one read here.
    if (isClosureBindToCall(methodReference, "bind")) {
      return methodReference.getParameter(2);
    }

    if (isClosureBindToCall(methodReference, "bindTo")) {
      return methodReference.getParameter(1);
    }

    return null;
  }

  private static boolean isClosureBindToCall(final MethodReference methodReference, final String methodName) {
    if (methodReference != null && PhpLangUtil.equalsMethodNames(methodReference.getName(), methodName)) {
      Set<Method> resolvedMethods = StreamEx.of(methodReference.multiResolve(false))
        .map(ResolveResult::getElement)
        .select(Method.class)
        .collect(Collectors.toSet());
      // Every resolved target must be a method of that name on a class named Closure. A name that
      // also resolves to some other class's method does not count, and a call that resolves to
      // nothing returns false.
      return !resolvedMethods.isEmpty() && ContainerUtil.all(resolvedMethods, m -> {
        PhpClass phpClass = m.getContainingClass();
        return StringUtil.equals(m.getName(), methodName) && StringUtil.equals(phpClass != null ? phpClass.getName() : null, "Closure");
      });
    }

    return false;
  }

  private static Collection<String> getReboundScopeFqn(@Nullable MethodReference methodReference) {
    PsiElement parameter = getReboundArgument(methodReference);
    if (parameter == null) return Collections.emptyList();

    // A class name inferred by data flow, as from a string or ::class, takes precedence over the
    // declared type. Only if none is inferred are the non-primitive parts of the global type used.
    String inferredStaticClassName = PhpTypeConditionDFAnalyzer.inferClassName(parameter);
    if (inferredStaticClassName != null) return Collections.singleton(inferredStaticClassName);

    if (parameter instanceof PhpTypedElement) {
      return ((PhpTypedElement)parameter).getGlobalType().filterPrimitives().getTypes();
    }

    return Collections.emptyList();
  }

  public static @NotNull PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull MemberReference reference,
                                                                                         @Nullable PhpClass declaringClass,
                                                                                         @NotNull Collection<PhpClass> currentClasses) {
    // Picks the access with the lowest level across all candidate scope classes, so if any bound
    // class grants more access, that grant wins. With no candidate classes the result is PUBLIC,
    // so only public members pass for a reference outside any class or bound closure.
    return currentClasses.stream()
      .map(c -> getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, c))
      .min(Comparator.comparingInt(PhpModifier.Access::getLevel))
      .orElse(PhpModifier.Access.PUBLIC);
  }
}
