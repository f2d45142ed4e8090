package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Annotator visitor for PHP PSI elements. It reports syntax-level and semantic errors through the
 * holder, and it highlights function and field names.
 */
public final class PhpAnnotatorVisitor extends PhpElementVisitor {

    @NotNull
    private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");
    private final AnnotationHolder holder;
    private static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator");
    private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable")
            .add("\\iterable");

    /**
     * Records that methodName is supplied by traitFqn and reports a collision when another trait
     * supplied it first. An entry in traitMethodsExcludedFromConflicts has the form
     * "TraitFqn.method", and either side of the pair being listed suppresses the error. The map is
     * overwritten even after a collision, so a third trait is compared only with the latest one.
     */
    private static void checkTraitMethodDoestConflictWithExisting(AnnotationHolder holder,
                                                                  Map<String, String> usedMethodsFromTraits,
                                                                  PsiElement elementToRegisterError,
                                                                  Collection<String> traitMethodsExcludedFromConflicts,
                                                                  String methodName, String traitFqn) {
        if (usedMethodsFromTraits.containsKey(methodName)) {
            String conflictTraitFqn = usedMethodsFromTraits.get(methodName);
            // The same trait contributing the method twice is not a conflict. Class names are
            // compared with PHP class-name rules, not plain string equality.
            if (!PhpLangUtil.equalsClassNames(conflictTraitFqn, traitFqn) &&
                !traitMethodsExcludedFromConflicts.contains(conflictTraitFqn + "." + methodName) &&
                !traitMethodsExcludedFromConflicts.contains(traitFqn + "." + methodName)
            ) {
                createErrorAnnotation(holder,
                                      elementToRegisterError,
                                      PhpBundle.message("trait.method.0.will.not.be.applied.because.it.collides.with.1",
                                                        methodName, PhpLangUtil.toShortName(conflictTraitFqn)));
            }
        }

        usedMethodsFromTraits.put(methodName, traitFqn);
    }

    /**
     * Adds every super interface of the resolved class to the set. It is skipped when the
     * reference does not resolve to a PhpClass or when its FQN is already in the set. The class's
     * own FQN is not added here.
     */
    private static void addAllSuperInterfaces(@NotNull ClassReference reference, @NotNull Set<String> interfaces) {
        PsiElement phpClass = reference.resolve();
        if (phpClass instanceof PhpClass && !interfaces.contains(((PhpClass) phpClass).getFQN())) {
            PhpClassHierarchyUtils.processSuperInterfaces((PhpClass) phpClass, true, true,
                                                          superInterface -> {
                                                              interfaces.add(superInterface.getFQN());
                                                              return true;
                                                          });
        }
    }

    private static void createErrorAnnotation(AnnotationHolder holder, @Nullable ASTNode node, @NotNull @Nls String message) {
        // Null or zero-length nodes are skipped because a zero-width error range would not be
        // visible. This can happen with a missing name node in incomplete code.
        if (node == null || node.getTextLength() == 0) {
            return;
        }

        holder.newAnnotation(HighlightSeverity.ERROR, message).range(node).create();
    }

    /**
     * This overload attaches each given fix to the same annotation, in order. An empty or null
     * range produces no annotation and drops the fixes.
     */
    private static void createErrorAnnotation(AnnotationHolder holder,
                                              @Nullable TextRange e,
                                              @NotNull @Nls String message,
                                              IntentionAction @NotNull ... fixes) {
        if (e == null || e.getLength() == 0) {
            return;
        }

        AnnotationBuilder builder = holder.newAnnotation(HighlightSeverity.ERROR, message).range(e);
        for (IntentionAction fix : fixes) {
            builder = builder.withFix(fix);
        }
        builder.create();
    }

    private static void createErrorAnnotation(AnnotationHolder holder,
                                              @NotNull PsiElement e,
                                              @NotNull @Nls String message,
                                              IntentionAction @NotNull ... fixes) {
        createErrorAnnotation(holder, e.getTextRange(), message, fixes);
    }

    /**
     * Reports two problems: a body whose control flow was too big to build, and goto labels
     * defined twice in one scope.
     */
    public void checkControlFlow(PhpScopeHolder scope) {
        PhpInstruction[] instructions = scope.getControlFlow().getInstructions();
        // This is an identity check against the shared EMPTY marker, which stands for a flow that
        // was not built. It is not a test for an empty array.
        if (instructions == PhpControlFlowImpl.EMPTY) {
            PsiElement mark = scope.getFirstChild();
            // The warning goes on the first token inside the body rather than on the whole block,
            // which keeps the highlight small.
            if (mark instanceof GroupStatement) {
                mark = mark.getFirstChild();
            }

            holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.message.control.flow.too.big.to.analyze"))
                .range(mark)
                .create();
        } else {
            Set<String> labels = new THashSet<>();
            for (PhpInstruction instruction : instructions) {
                if (instruction instanceof PhpGotoLabelDefinitionInstruction) {
                    PhpGotoLabel label = ((PhpGotoLabelDefinitionInstruction) instruction).getLabel();
                    final String labelName = label.getName();
                    // Only the second and later definitions of a name are flagged. The first one
                    // stays unmarked.
                    if (labels.contains(labelName)) {
                        createErrorAnnotation(holder, label, PhpBundle.message("label.with.same.name.already.defined.in.current.scope"));
                    } else {
                        labels.add(labelName);
                    }
                }
            }
        }
    }

    @Override
    public void visitPhpReturn(PhpReturn returnStatement) {
        // The cast to Function is unchecked. Returns outside any function give null and skip all
        // checks at the end of this method.
        final Function method = (Function) PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
        if (method instanceof Method && "getIterator".equals(method.getName())) {
            PhpClass containingClass = ((Method) method).getContainingClass();
            PhpIndex index = PhpIndex.getInstance(returnStatement.getProject());

            // Applies only to getIterator of classes that have IteratorAggregate as a supertype.
            // The returned value must be Traversable or Iterator.
            if (containingClass != null && PhpType.findSuper("\\IteratorAggregate", containingClass.getFQN(), index)) {
                PhpTypedElement returnArgument = ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class);
                if (returnArgument != null) {
                    PhpType returnArgumentType = returnArgument.getType();

                    if (!ITERATOR_TRAVERSABLE_TYPE.isConvertibleFromGlobal(returnStatement.getProject(), returnArgumentType) &&
                        !returnArgumentType.global(returnArgument.getProject()).equals(PhpType.NULL)
                    ) {
                        createErrorAnnotation(holder,
                                              returnArgument,
                                              PhpBundle.message("returned.by.iterator.aggregate.should.be.traversable"));
                    }
                }
            }
        }

        if (method != null) {
            // The type declaration is cast to PhpReturnType without a check, and null means no
            // declared return type.
            checkReturnStatementNullability(method, returnStatement, (PhpReturnType) method.getTypeDeclaration());
            checkNoReturnArgumentForVoidFunction(method, returnStatement);
        }
    }

    private void checkNoReturnArgumentForVoidFunction(@NotNull Function function, @NotNull PhpReturn returnStatement) {
        PsiElement returnArgument = returnStatement.getArgument();
        // A bare "return;" carries no argument and is always allowed in a void function.
        if (returnArgument == null) return;
        if (!PhpIncompatibleReturnTypeInspection.isVoidDeclaredType(function)) return;

        List<IntentionAction> fixes = new ArrayList<>();
        // The delete fix comes first, and the change-type fix is added only when a usable type can
        // be inferred.
        fixes.add(new PhpDeleteElementQuickFix(returnArgument, PhpBundle.message("quickfix.delete.return.argument")));
        ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));
        createErrorAnnotation(holder,
                              returnArgument,
                              PhpBundle.message("php.annotator.void.function.must.not.return.value"),
                              fixes.toArray(IntentionAction.EMPTY_ARRAY));
    }

    @Nullable
    private static IntentionAction getChangeReturnTypeFix(@NotNull Function function, @Nullable PsiElement returnArgument) {
        if (returnArgument == null) return null;

        // The argument must be a PhpTypedElement, because the cast is unchecked.
        PhpType returnArgumentType = ((PhpTypedElement) returnArgument).getType().global(function.getProject()).filterUnknown();
        PhpType typeWithoutNull = returnArgumentType.filterNull();
        if (!PhpType.VOID.equals(returnArgumentType) &&
            (typeWithoutNull.size() == 1 ||
             (typeWithoutNull.size() > 1 && PhpLanguageFeature.UNION_TYPES.isSupported(function.getProject())))) {

            return new PhpChangeReturnTypeAnnotatorFix(returnArgument, function, returnArgumentType);
        }
        return null;
    }

    /**
     * Flags each null literal that flows into a return when the declared type cannot hold null.
     * Void, nullable, mixed and iterator-like types are skipped entirely.
     */
    private void checkReturnStatementNullability(@NotNull Function function,
                                                 @NotNull PhpReturn returnStatement,
                                                 @Nullable PhpReturnType returnTypeElement) {
        if (returnTypeElement == null) {
            return;
        }

        PhpType returnType = returnTypeElement.getGlobalType();
        // return value nullability is not checking if return type is void or implicit nullable type (nullable or mixed)
        if (PhpType.intersects(returnType, PhpType.VOID) || returnType.isNullable() || returnType.equals(PhpType.MIXED)) {
            return;
        }

        // Generator return types are not checked
        if (PhpType.intersects(returnType, GENERATOR_TYPE)) {
            return;
        }

        // Iterator-like return types may belong to generators and are not checked either
        if (PhpType.intersects(returnType, PROBABLY_GENERATOR_TYPE)) {
            return;
        }

        boolean nullablesSupported = PhpLanguageFeature.NULLABLES.isSupported(function.getProject());
        final boolean hasNonNullableSuperMethods = hasNonNullableSuperMethods(function);
        // A single return may contribute several values, for example the branches of a ternary,
        // and each one is checked on its own.
        for (PsiElement returnArgument : PhpIncompatibleReturnTypeInspection.collectArgumentsContributingToReturnType(
          returnStatement.getArgument())) {
            boolean isNull = PhpLangUtil.isNull(returnArgument);
            // Making the return type nullable is offered only when the language level supports
            // nullable types. It is also withheld when a super method declares a non-nullable
            // type, because widening would break compatibility. In both of those cases the error
            // is reported without a fix.
            if (isNull && nullablesSupported && !hasNonNullableSuperMethods) {
                createErrorAnnotation(holder,
                                      returnArgument,
                                      PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"),
                                      new PhpMakeReturnTypeNullableFix(returnArgument));
            }
            else if (isNull) {
                createErrorAnnotation(holder,
                                      returnArgument,
                                      PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"));
            }
        }
    }

    /**
     * True when some super method's type is neither nullable nor mixed. The processor stops at the
     * first such method, and processSuperMethods then returns false, which is why the result is
     * negated. Plain functions always give false.
     */
    private static boolean hasNonNullableSuperMethods(@NotNull Function function) {
        final Method method = ObjectUtils.tryCast(function, Method.class);
        if (method == null) return false;
        return !PhpClassHierarchyUtils.processSuperMethods(method,
                           (superMethod, subClass, baseClass) -> {
                             final PhpType type = superMethod.getType();
                             return type.isNullable() || type.hasMixed();
                           });
    }

    @Override
    public void visitPhpFunction(final Function function) {
        super.visitPhpFunction(function);

        // Generator return-type checks run only for bodies that contain at least one yield.
        if (hasYield(function)) {
            checkCorrectReturnGeneratorType(function);
        }

        checkControlFlow(function);

        ASTNode nameNode = function.getNameNode();
        // Named functions and methods only. A static keyword here is an error, because it is
        // allowed only on closures.
        if (!function.isClosure()) {
            PsiElement staticKeyword = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwSTATIC);
            if (staticKeyword != null) {
                createErrorAnnotation(holder, staticKeyword, PhpBundle.message("anonymous.function.expected"));
            }

            highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

            PsiElement parent = function.getParent();
            // A CLOSURE element that still carries a name means a named function was written where
            // an anonymous one is expected.
            if (parent instanceof PhpExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE) && nameNode != null) {
                createErrorAnnotation(holder, nameNode, PhpBundle.message("anonymous.function.expected"));
            }
        }

        checkParametersRedefinition(function);

        PhpReturnType returnTypeElement = (PhpReturnType) function.getTypeDeclaration();
        // arrow function return type check
        if (returnTypeElement != null) {
            // Arrow functions return their expression implicitly, so a void return type is always
            // an error for them.
            if (FunctionImpl.isShortArrowFunction(function)) {
                checkArrowFunctionReturnType(function, returnTypeElement);
            }
            for (ClassReference classReference : returnTypeElement.getClassReferences()) {
                checkInvalidClassName(classReference);
            }
        }
    }

    private void checkArrowFunctionReturnType(@NotNull Function function, @NotNull PhpReturnType returnTypeElement) {
        if (returnTypeElement.getType().global(function.getProject()).equals(PhpType.VOID)) {
            PhpExpression returnArgument = ObjectUtils.tryCast(FunctionImpl.getShortArrowFunctionArgument(function), PhpExpression.class);
            List<IntentionAction> fixes = new ArrayList<>();
            ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));
            // The delete fix also removes the preceding colon, so that no dangling ":" is left.
            fixes.add(new PhpDeleteElementQuickFix(returnTypeElement, PhpBundle.message("delete.void.return.type"),
                                                   PhpTokenTypes.opCOLON));
            createErrorAnnotation(holder,
                                  returnTypeElement,
                                  PhpBundle.message("short.arrow.function.cannot.return.void"),
                                  fixes.toArray(IntentionAction.EMPTY_ARRAY));
        }
    }

    /**
     * Stops walking the control flow at the first yield it finds.
     */
    private static boolean hasYield(Function function) {
        final Ref<Boolean> hasYield = Ref.create(false);
        PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
            @Override
            public boolean processYieldInstruction(PhpYieldInstruction instruction) {
                hasYield.set(true);
                return false;
            }
        });
        return hasYield.get();
    }

    @Override
    public void visitPhpMethod(final Method method) {
        super.visitPhpMethod(method);
        checkControlFlow(method);
        // Methods declared in PHPDoc have no real body, so the yield check is skipped for them.
        if (!(method instanceof PhpDocMethod) && hasYield(method)) {
            checkCorrectReturnGeneratorType(method);
        }

        boolean hasBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class) != null;
        boolean isAbstract = method.isAbstract();

        ASTNode nameNode = method.getNameNode();
        highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

        // Exactly one of "has a body" and "is abstract" must hold. Abstract methods with bodies
        // get a specific message when they are in an interface. All other mismatches, including a
        // missing body, get the generic message.
        if (!isAbstract && !hasBody || isAbstract && hasBody) {
            if (nameNode != null) {
                PhpClass clazz = method.getContainingClass();
                if (clazz != null && clazz.isInterface() && hasBody) {
                    createErrorAnnotation(holder, nameNode, PhpBundle.message("interface.method.can.t.have.body"));
                }
                else {
                    createErrorAnnotation(holder, nameNode, PhpBundle.message("method.should.either.have.body.or.be.abstract"));
                }
            }
        }
        PsiElement last = method.getLastChild();
        // This compares String references, not contents, so it matches only when getText returns
        // the same instance as the literal.
        if (!method.isAbstract() && last instanceof LeafPsiElement && last.getText() == ";") {
            createErrorAnnotation(holder, last, PhpBundle.message("method.should.not.be.finished.with"));
        }

        PhpReturnType returnType = (PhpReturnType) method.getTypeDeclaration();
        if (nameNode != null && returnType != null) {
            CharSequence name = method.getNameCS();
            // Constructors and destructors may never declare a return type. __clone may declare
            // one from PHP 8.0 onward.
            if (PhpLangUtil.equalsMethodNames("__construct", name) ||
                PhpLangUtil.equalsMethodNames("__destruct", name) ||
                (PhpLangUtil.equalsMethodNames("__clone", name) &&
                 !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800))) {
                createErrorAnnotation(holder, returnType, PhpBundle.message("return.type.declaration.is.not.allowed"));
            }
        }

        // "private final" is reported only at PHP 8.0 and above. The one exception left unflagged
        // is a private final constructor.
        if (method instanceof MethodImpl && PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
            if (method.getAccess().isPrivate()) {
                ASTNode kwFinalNode = ((MethodImpl)method).getModifierList().getNode().findChildByType(PhpTokenTypes.kwFINAL);
                PsiElement finalKeyword = kwFinalNode != null ? kwFinalNode.getPsi() : null;
                if (finalKeyword != null) {
                    createErrorAnnotation(holder, finalKeyword, PhpBundle.message("private.methods.cannot.be.final"),
                                          new PhpDeleteElementQuickFix(finalKeyword));
                }
            }
        }

        if (returnType != null) {
            for (ClassReference classReference : returnType.getClassReferences()) {
                checkInvalidClassName(classReference);
            }
        }

        if (nameNode != null && PhpLangUtil.equalsMethodNames("__clone", method.getNameCS()) && method.getParameters().length != 0) {
            ParameterList parameters = (ParameterList) PhpPsiUtil.getChildByCondition(method, ParameterList.INSTANCEOF);
            // The parameter count is non-zero, so a parameter list child is expected to exist.
            assert parameters != null;
            PhpClass containingClass = method.getContainingClass();
            // An empty class name is used when the method has no containing class.
            String className = containingClass != null ? containingClass.getName() : "";
            createErrorAnnotation(holder, parameters, PhpBundle.message("method.0.clone.cannot.accept.any.arguments", className));
        }

        checkParametersRedefinition(method);
    }

    private void checkParametersRedefinition(@NotNull Function function) {
        final PhpLanguageLevel phpVersion = PhpProjectConfigurationFacade.getInstance(function.getProject()).getLanguageLevel();
        // Duplicate parameter names are reported only at PHP 7.0 and above.
        if (phpVersion.isAtLeast(PhpLanguageLevel.PHP700)) {
            Parameter[] parameters = function.getParameters();
            if (parameters.length > 1) {
                // Two parameters are compared directly, which avoids allocating a set. With more,
                // every occurrence after the first is flagged. For example, ($a, $b, $a, $a) marks
                // the third and fourth.
                if (parameters.length == 2 && parameters[0].getName().equals(parameters[1].getName())) {
                    createErrorAnnotation(holder, parameters[1], PhpBundle.message("redefinition.of.parameters.is.not.allowed"));
                } else {
                    Set<String> duplicates = new HashSet<>();
                    Arrays.stream(parameters)
                        .filter(parameter -> !duplicates.add(parameter.getName()))
                        .forEach(parameter -> createErrorAnnotation(holder,
                                                                    parameter,
                                                                    PhpBundle.message("redefinition.of.parameters.is.not.allowed")));
                }
            }
        }
    }

    @Override
    public void visitPhpField(final Field field) {
        super.visitPhpField(field);
        PhpClass aClass = field.getContainingClass();
        // Fields are expected to always belong to a class, trait or interface.
        assert aClass != null;

        final ASTNode nameNode = field.getNameNode();
        highlightFieldNameNode(field, nameNode);

        if (field.isConstant()) {
            if (aClass.isTrait()) {
                createErrorAnnotation(holder, field, PhpBundle.message("traits.cannot.have.constants"));
            }

            // A constant named "class" conflicts with the Foo::class name fetch.
            if (PhpTokenTypes.kwCLASS.equals(PsiUtilCore.getElementType(nameNode))) {
                createErrorAnnotation(holder, nameNode,
                                      PhpBundle.message("a.class.constant.must.not.be.called.class.it.is.reserved.for.class.name.fetching"));
            }

            PsiElement defaultValue = field.getDefaultValue();
            if (defaultValue != null && expressionHasReferenceToConstant(field, defaultValue)) {
                createErrorAnnotation(holder, defaultValue, PhpBundle.message("cannot.declare.self.referencing.constant"));
            }
        }

        PsiElement defaultValue = field.getDefaultValue();
        if (defaultValue != null) {
            if (field.isConstant()) {
                if (!PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue)) {
                    createErrorAnnotation(holder,
                                          defaultValue,
                                          PhpBundle.message("annotation.expression.is.not.allowed.as.class.constant.value"));
                }
            } else if (!PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
                createErrorAnnotation(holder,
                                      defaultValue,
                                      PhpBundle.message("expression.is.not.allowed.as.field.default.value"));
            } else if (PhpLanguageFeature.TYPED_PROPERTIES.isSupported(field.getProject())) {
                checkTypedPropertyDefaultValue(field, defaultValue);
            }
        }
    }
}
