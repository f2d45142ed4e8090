package com.jetbrains.php.lang.annotator;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final @NotNull AnnotationHolder holder;
  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS =
    TokenSet.create(PhpTokenTypes.opMINUS, PhpTokenTypes.opMUL, PhpTokenTypes.opDIV);

  private void checkOperatorsArraySupport(@NotNull BinaryExpression expression) {
    Project project = expression.getProject();
    PsiElement operation = expression.getOperation();
    boolean level800plus = PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP800);
    // Before PHP 8.0 minus, multiply and divide with an array operand are reported; an operand
    // without a type yields null and does not count as an array.
    if (!level800plus &&
        PhpPsiUtil.isOfType(operation, UNSUPPORTED_OPERATORS_FOR_ARRAYS) &&
        StreamEx.of(expression.getLeftOperand(), expression.getRightOperand()).map(PhpAnnotatorVisitor::getType).anyMatch(PhpType::isArray)) {
      createErrorAnnotation(holder, expression,
                            PhpBundle.message("arrays.are.not.supported.as.operands.for.0", operation.getText()));
    }
  }

  private static @Nullable PhpType getType(@Nullable PsiElement operand) {
    return operand instanceof PhpTypedElement ? ((PhpTypedElement)operand).getGlobalType() : null;
  }

  private static boolean isFunction(@NotNull PsiElement operand) {
    return ContainerUtil.exists(operand.getChildren(), c -> PhpPsiUtil.isOfType(c, PhpElementTypes.PARAMETER_LIST));
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    // A compound assignment such as $a += 1 gets the same checks as a plain assignment.
    visitPhpAssignmentExpression(expression);
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    super.visitPhpMultiassignmentExpression(multiassignmentExpression);

    PhpPsiElement child = multiassignmentExpression.getFirstPsiChild();
    checkFullSyntaxArrayDestructing(child);

    List<PhpPsiElement> variables = multiassignmentExpression.getVariables();
    if (variables.isEmpty()) {
      // The error anchors on the short-syntax array when present, otherwise on the first token,
      // typically the list keyword.
      createErrorAnnotation(holder, child instanceof ArrayCreationExpression ? child : multiassignmentExpression.getFirstChild(),
                            PhpBundle.message("cannot.use.empty.list"));
    }

    for (PhpPsiElement expression : variables) {
      checkIsVariableAssignable(expression);
    }

    Collection<PhpPsiElement> keyedEntries = getKeyedEntries(variables);
    // Once any entry is keyed, every unkeyed entry is an error, and empty slots are checked only
    // in this keyed case.
    if (!keyedEntries.isEmpty()) {
      for (PhpPsiElement variable : variables) {
        if (!keyedEntries.contains(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.mix.keyed.and.unkeyed.array.entries.in.assignments"));
        }
      }
      checkEmptyEntries(multiassignmentExpression, child);
    }

    checkSameArrayStyle(child instanceof ArrayCreationExpression ? child : multiassignmentExpression);
  }

  private void checkSameArrayStyle(PhpPsiElement expression) {
    // Nested destructuring must keep one style: list() inside [] is reported, [] inside list() is
    // reported, and matching nesting recurses to check deeper levels.
    for (PhpPsiElement child : MultiassignmentExpressionImpl.getChildren(expression)) {
      PsiElement firstChild = child.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwLIST)) {
        if (expression instanceof ArrayCreationExpression) {
          createErrorAnnotation(holder, child, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithArrayQuickFix(child));
        }
        else if (firstChild instanceof ArrayCreationExpression) {
          checkSameArrayStyle((ArrayCreationExpression)firstChild);
        }
      }
      else if (firstChild instanceof ArrayCreationExpression) {
        if (!(expression instanceof ArrayCreationExpression)) {
          createErrorAnnotation(holder, firstChild, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithListQuickFix(firstChild));
        }
        else {
          checkSameArrayStyle((ArrayCreationExpression)firstChild);
        }
      }
    }
  }

  private void checkFullSyntaxArrayDestructing(PhpPsiElement array) {
    // Sorting by text offset makes only the first long-syntax array() in source order get
    // reported, once per destructuring.
    PhpPsiUtil.findChildrenNonStrict(array, ArrayCreationExpression.class)
      .stream()
      .sorted(Comparator.comparingInt(PsiElement::getTextOffset))
      .filter(Predicate.not(ArrayCreationExpression::isShortSyntax))
      .findFirst()
      .ifPresent(c -> createErrorAnnotation(holder, c, PhpBundle.message("array.can.t.be.used.for.array.destructuring.assignment")));
  }

  public static @NotNull Collection<PhpPsiElement> getKeyedEntries(List<PhpPsiElement> variables) {
    return ContainerUtil.filter(variables, v -> v instanceof ArrayHashElement);
  }

  private void checkEmptyEntries(MultiassignmentExpression multiassignmentExpression, PhpPsiElement child) {
    // Commas are taken from the bracketed array when the left side is short syntax, otherwise from
    // the list(...) expression itself.
    Collection<PsiElement> commas = Arrays.stream((child instanceof ArrayCreationExpression ? child : multiassignmentExpression).getNode()
                                                    .getChildren(TokenSet.create(PhpTokenTypes.opCOMMA)))
      .map(ASTNode::getPsi).filter(Objects::nonNull).collect(Collectors.toList());

    for (PsiElement comma : commas) {
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(comma, true);

      // A comma whose previous non-whitespace sibling is a non-PSI-element token (such as an
      // opening bracket or another comma) marks an empty entry; the range covers that token
      // through the comma, e.g. ", ," in ['a' => $x, , 'b' => $y].
      if (prev != null && !(prev instanceof PhpPsiElement)) {
        createErrorAnnotation(holder,
                              TextRange.create(prev.getTextRange().getStartOffset(), comma.getTextRange().getEndOffset()),
                              PhpBundle.message("cannot.use.empty.array.entries.in.keyed.array.assignment"));
      }
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    super.visitPhpVariable(variable);

    if (VariableImpl.isVariableVariable(variable)) {
      holder.newAnnotation(HighlightSeverity.INFORMATION, PhpBundle.message("annotation.variable.variable"))
        .textAttributes(PhpHighlightingData.VAR_VAR)
        .create();
    }
    else {
      // Only the nearest enclosing function is searched, so a variable in a closure matching an
      // outer function's parameter is not highlighted as a parameter.
      Function fun = PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF);
      if (fun != null) {
        for (Parameter parameter : fun.getParameters()) {
          if (PhpLangUtil.equalsVariableNames(parameter.getNameCS(), variable.getNameCS())) {
            highlightInfo(variable.getNameNode(), PhpHighlightingData.PARAMETER);
            break;
          }
        }
      }
    }

    // The "this" check runs for variable variables too, after the first branch, so both highlights
    // can apply.
    if (PhpLangUtil.equalsVariableNames("this", variable.getName())) {
      highlightInfo(variable.getNode(), PhpHighlightingData.THIS_VAR);
      Function f = PsiTreeUtil.getParentOfType(variable, Function.class);
      boolean level710plus = PhpProjectConfigurationFacade.getInstance(variable.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP710);
      // Static methods always lack $this; a plain named function is reported only from PHP 7.1 on,
      // and closures never, since they may be bound to an object.
      if (f instanceof Method && ((Method)f).isStatic() || (!(f instanceof Method) && f != null && !f.isClosure() && level710plus)) {
        createErrorAnnotation(holder, variable.getNameNode(), PhpBundle.message("using.this.when.not.in.object.context"));
      }
    }
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    super.visitPhpFunctionCall(reference);

    if (StringUtil.isEmpty(reference.getName())) {
      PhpPsiElement name = reference.getFirstPsiChild();
      if (name instanceof Variable) {
        final PhpType type = ((Variable)name).getGlobalType();
        Set<String> types = type.filterUnknown().getTypes();
        // A dynamic call through a variable is reported only when its known type excludes every
        // callable-capable type (mixed, string, callable, array, plural types) and the reference
        // resolves to nothing; an empty type set never errors.
        if (!types.isEmpty() &&
            !types.contains("\\mixed") &&
            !types.contains("\\string") &&
            !types.contains("\\callable") &&
            !types.contains("\\array") &&
            !types.stream().anyMatch(PhpType::isPluralType) &&
            reference.multiResolve(false).length == 0) {
          createErrorAnnotation(holder, name,
                                PhpBundle.message("function.name.must.be.callable.a.string.closure.or.class.implementing.invoke.currently.0",
                                                  type.toStringResolved()));
        }
      }
      else if (name instanceof ArrayCreationExpression) {
        // An array callback such as [$obj, 'method'] must have exactly two elements; both [] and
        // [a, b, c] are reported.
        long childrenCount = ArrayCreationExpressionImpl.children((ArrayCreationExpression)name).stream().count();
        if (childrenCount != 2) {
          createErrorAnnotation(holder, name, PhpBundle.message("array.callback.must.have.exactly.two.elements"));
        }
      }
    }
    else {
      ASTNode nameNode = reference.getNameNode();
      if (nameNode != null) {
        if (PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS.contains(nameNode.getText())) {
          highlightInfo(nameNode, PhpHighlightingData.PREDEFINED_SYMBOL);
        }
        else {
          highlightInfo(nameNode, PhpHighlightingData.FUNCTION_CALL);
        }
      }
    }

    checkCallParamList(reference);
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    super.visitPhpParameterList(list);

    ParameterListOwner owner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    if (owner == null) {
      return;
    }

    // The cast assumes every ParameterList reaching here is a ParameterListImpl; any other
    // implementation would throw ClassCastException.
    for (ParameterListImpl.PhpNamedArgumentPart range : ((ParameterListImpl)list).getNamedArgumentsParts()) {
      highlightInfo(range.getNameIdentifier().getNode(), PhpHighlightingData.NAMED_ARGUMENT);

      PsiElement colon = range.getColon();
      highlightInfo(colon.getNode(), PhpHighlightingData.NAMED_ARGUMENT);

      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(colon, true);
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, nextSibling, PhpBundle.message("spread.operator.on.named.arguments.is.forbidden"));
      }
    }

    // Name and colon highlighting and the spread-after-name error above apply at every language
    // level; only the semantic checks below depend on named-argument support.
    if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(list.getProject())) {
      return;
    }

    checkNamedArguments(list, owner);
  }

  private void checkNamedArguments(ParameterList list, ParameterListOwner owner) {
    List<PsiElement> parameters = Arrays.asList(list.getParameters());
    // Index of the first argument carrying a name; for f(1, b: 2, 3) this is 1, and argument 2 is
    // then reported as positional after named.
    int firstNamedIdentifier = ContainerUtil.indexOf(parameters, p -> ParameterListImpl.getNameIdentifier(p) != null);
    if (firstNamedIdentifier < 0) {
      return;
    }

    checkPositionalArgumentsAfterNamed(parameters, firstNamedIdentifier);

    Collection<Function> resolvedFunctions = resolveFunctions(owner);
    // Duplicate detection runs before the variadic early return below, so overwritten arguments
    // are still reported for variadic targets.
    checkDuplicateNamesNamedArguments(parameters, resolvedFunctions);
    Collection<Parameter> functionParameters = resolvedFunctions.stream().flatMap(f -> Arrays.stream(f.getParameters())).collect(Collectors.toSet());
    // Parameters of overriding methods in non-trait subclasses are also accepted as names, so a
    // name valid only in a subclass override is not flagged; parameters already in
    // functionParameters are excluded to keep the two sets disjoint.
    Collection<Parameter> overriddenMethodParameters = resolvedFunctions.stream().flatMap(f -> {
      return f instanceof Method && !(f instanceof PhpDocMethod) ? overridingMethods((Method)f)
                                                                 : Stream.of(f);
    }).flatMap(f -> Arrays.stream(f.getParameters()))
      .filter(p -> !functionParameters.contains(p)).collect(Collectors.toSet());
    // Unknown-name checks are skipped when nothing resolves or when any candidate or overriding
    // method has a variadic parameter, because a variadic accepts arbitrary named arguments.
    if (resolvedFunctions.isEmpty() ||
        ContainerUtil.exists(functionParameters, Parameter::isVariadic) ||
        ContainerUtil.exists(overriddenMethodParameters, Parameter::isVariadic)) {
      return;
    }
    checkUnresolvedNamedArguments(parameters, functionParameters, overriddenMethodParameters);
  }

  private static Stream<Method> overridingMethods(Method method) {
    final Collection<Method> methods = new ArrayList<>();
    PhpClassHierarchyUtils.processOverridingMethods(
      method,
      new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<>() {
        @Override
        public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
          if(!subClass.isTrait()) {
            methods.add(member);
          }
          return true;
        }
      }
    );
    return methods.stream();
  }

  public static Collection<Function> resolveFunctions(@Nullable ParameterListOwner owner) {
    PhpReference referenceToResolve = getReferenceToResolve(owner);
    if (referenceToResolve == null) return Collections.emptyList();
    return StreamEx
      .of(referenceToResolve.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Function.class)
      .collect(Collectors.toSet());
  }

  public static @Nullable PhpReference getReferenceToResolve(@Nullable ParameterListOwner owner) {
    if (owner instanceof PhpAttribute) {
      return ((PhpAttribute)owner).getClassReference();
    }

    if (owner instanceof NewExpression) {
      return ((NewExpression)owner).getClassReference();
    }

    return ObjectUtils.tryCast(owner, PhpReference.class);
  }

  private void checkUnresolvedNamedArguments(Collection<PsiElement> arguments,
                                             Collection<Parameter> resolvedFunctionParameters,
                                             Collection<Parameter> overrridenMethodparameters) {
    Collection<String> parametersNames = getParametersNames(resolvedFunctionParameters);
    Collection<String> overriddenParametersNames = getParametersNames(overrridenMethodparameters);
    for (PsiElement argument : arguments) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
      if (nameIdentifier == null) {
        continue;
      }

      String name = nameIdentifier.getText();
      if (parametersNames.contains(name) || overriddenParametersNames.contains(name)) {
        continue;
      }

      createErrorOnNamedArgument(nameIdentifier, PhpBundle.message("unknown.named.parameter", name));
    }
  }

  private static @NotNull Collection<String> getParametersNames(Collection<Parameter> resolvedFunctionParameters) {
    // Names are compared case-insensitively here, while checkDuplicateNamesNamedArguments uses a
    // case-sensitive HashSet.
    return resolvedFunctionParameters.stream()
      .map(Parameter::getName)
      .collect(Collectors.toCollection(() -> new THashSet<>((TObjectHashingStrategy<String>)CaseInsensitiveStringHashingStrategy.INSTANCE)));
  }

  private void checkDuplicateNamesNamedArguments(List<PsiElement> arguments, Collection<Function> resolvedFunctions) {
    Set<String> alreadyMappedParameterNames = new HashSet<>();
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(i));

      // at this point we do not know which parameter corresponds to current argument: either named reference or a position
      String nameOfMappedParam = getNameOfMappedParam(resolvedFunctions, arguments, nameIdentifier, i);
      if (nameOfMappedParam == null) {
        // no parameter to map the argument to
        continue;
      }

      // A second argument mapped to an already used parameter name is reported only when it is
      // itself named; a positional argument cannot overwrite, since in valid code positional ones
      // come first.
      if (!alreadyMappedParameterNames.add(nameOfMappedParam)) {
        // there exists at least one function, where this parameter was already mapped and provided
        if (nameIdentifier != null) {
          String message = PhpBundle.message("named.parameter.overwrites.previous.argument");
          createErrorOnNamedArgument(nameIdentifier, message);
        }
      }
    }
  }

  private static @Nullable String getNameOfMappedParam(Collection<Function> resolvedFunctions,
                                                       List<PsiElement> arguments, PsiElement nameIdentifier, int i) {
    Set<Parameter> mappedParameters = resolvedFunctions.stream()
      .map(f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    // With no resolved functions, or when any candidate maps argument i to a variadic parameter,
    // positions say nothing reliable, so only an explicit name counts; an unnamed argument then
    // yields null and is never reported as a duplicate.
    if (resolvedFunctions.isEmpty() || ContainerUtil.exists(mappedParameters, Parameter::isVariadic)) {
      return nameIdentifier != null ? nameIdentifier.getText() : null;
    }
    // When every resolved function maps argument i to a parameter of the same name, that name is
    // returned; if the candidates disagree (for example "a" in one overload and "b" in another),
    // getOnlyItem yields null and the argument is skipped in the duplicate check.
    return ContainerUtil.getOnlyItem(ContainerUtil.map2Set(mappedParameters, Parameter::getName));
  }

  public static @Nullable String getNameOfMappedParam(List<PsiElement> arguments, List<Parameter> functionParameters, int i) {
    return getNameOfMappedParam(functionParameters, ParameterListImpl.getNameIdentifier(arguments.get(i)), i);
  }

  /**
   * Determine name of parameter corresponding to the argument {@code i} in the function
   * @return name of corresponding parameter
   */
  private static @Nullable String getNameOfMappedParam(List<Parameter> functionParameters, PsiElement nameIdentifier, int i) {
    // A named argument maps by its own name; a positional one maps by index, and null is returned
    // when the index is past the declared parameters.
    return nameIdentifier != null
           ? nameIdentifier.getText()
           : i < functionParameters.size()
             ? functionParameters.get(i).getName()
             : null;
  }

  private void createErrorOnNamedArgument(PsiElement nameIdentifier,
                                          @Nls String message) {
    TextRange range = getRangeWithColon(nameIdentifier);
    holder
      .newAnnotation(HighlightSeverity.ERROR, message)
      .range(range)
      .enforcedTextAttributes(getInvalidNamedArgumentTextAttributes())
      .create();
  }

  public static @NotNull TextRange getRangeWithColon(PsiElement nameIdentifier) {
    // The range extends to the next non-whitespace sibling, expected to be the colon, so "name:"
    // is highlighted as a whole.
    PsiElement colon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
    if (colon == null) {
      return nameIdentifier.getTextRange();
    }

    return TextRange.create(nameIdentifier.getTextRange().getStartOffset(), colon.getTextRange().getEndOffset());
  }

  private static TextAttributes getInvalidNamedArgumentTextAttributes() {
    EditorColorsScheme theme = EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
    // The named-argument color is merged with the error color, so the red error styling combines
    // with the usual named-argument look instead of replacing it.
    TextAttributes namedArgument = theme.getAttributes(PhpHighlightingData.NAMED_ARGUMENT);
    TextAttributes error = theme.getAttributes(CodeInsightColors.ERRORS_ATTRIBUTES);
    return TextAttributes.merge(namedArgument, error);
  }

  private void checkPositionalArgumentsAfterNamed(List<PsiElement> parameters, int firstNamedIdentifier) {
    for (int i = firstNamedIdentifier + 1; i < parameters.size(); i++) {
      if (ParameterListImpl.getNameIdentifier(parameters.get(i)) == null) {
        createErrorAnnotation(holder, parameters.get(i), PhpBundle.message("cannot.use.positional.argument.after.named.argument"));
      }
    }
  }
}
