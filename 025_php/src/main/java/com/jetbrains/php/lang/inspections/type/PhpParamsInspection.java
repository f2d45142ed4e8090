/*
 * Reports PHP function calls, method calls, `new` expressions and attributes whose arguments leave
 * required parameters unset or have types not convertible to the declared parameter types. The
 * visitor resolves each call to candidate functions, and checkCall hands each candidate's
 * parameter list to a processor that runs the missing-parameter check and then the type check.
 * Functions under the PHP runtime library roots are expanded into one list per combination of
 * optional parameters. If any list passes both checks, nothing is reported. Otherwise only the
 * problems of the shortest list, with ties broken by fewest problems, are registered, with cast or
 * inheritance quick fixes attached.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.parameterCountMismatch.PhpChangeFunctionSignatureFromUsageQuickFix;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParamsInspection extends PhpInspection {

  /**
   * Orders candidate signatures by parameter count, then by number of recorded problems, so
   * registerProblems picks the shortest one; e.g. (2 parameters, 2 problems) sorts before (3
   * parameters, 1 problem).
   */
  private static final Comparator<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> COMPARATOR = (o1, o2) -> {
    int i = o1.getFirst().size() - o2.getFirst().size();

    if (i != 0) {
      return i;
    }

    return o1.second.size() - o2.second.size();
  };

  /**
   * Declared types that get a cast quick fix; contains compares the whole PhpType, so a union such
   * as int|string is not matched.
   */
  private static final Collection<PhpType> TYPES_ALLOWED_FOR_CAST = ContainerUtil.immutableSet(PhpType.INT, PhpType.STRING,
                                                                                               PhpType.BOOLEAN, PhpType.FLOAT, PhpType.ARRAY,
                                                                                               PhpType.OBJECT
  );

  /**
   * Functions declaring more than this many parameters are not checked at all, which also bounds
   * the variant expansion in collectSignatureVariants, since it yields 2^n lists for n optional
   * parameters.
   */
  private static final int PARAMETER_LIMIT = 50;

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // Runtime library roots are looked up once per visitor and reused for every call in the
      // file.
      final Set<VirtualFile> extensionRoots = PhpRuntimeLibraryRootsProvider.getLibraryRoots(holder.getProject());

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        // A function reference inside a use statement is an import, not a call, so it has no
        // arguments to check.
        if (reference.getParent() instanceof PhpUse) {
          return;
        }
        ResolveResult[] results = reference.multiResolve(false);
        checkCall(reference, results, reference.getParameters(), extensionRoots, holder);
      }

      @Override
      public void visitPhpMethodReference(MethodReference call) {
        if (call.getNameNode() != null) {
          // Method references inside trait use rules name methods for insteadof/as and are not
          // calls.
          if (call.getParent() instanceof PhpTraitUseRule) {
            return;
          }

          ResolveResult[] results = ((PsiPolyVariantReference)call.getReference()).multiResolve(false);
          // When the first candidate is a PHPDoc-declared method, resolution is repeated with the
          // incomplete-code flag set, which may yield further candidates to check against.
          if (results.length > 0 && results[0].getElement() instanceof PhpDocMethod) {
            results = ((PsiPolyVariantReference)call.getReference()).multiResolve(true);
          }

          checkCall(call, results, call.getParameters(), extensionRoots, holder);
        }
      }

      @Override
      public void visitPhpNewExpression(@NotNull final NewExpression expression) {
        ClassReference classReference = expression.getClassReference();
        PsiElement[] parameters = expression.getParameters();

        checkConstructorCall(expression, classReference, parameters);
      }

      @Override
      public void visitPhpAttribute(@NotNull PhpAttribute attribute) {
        checkConstructorCall(attribute, attribute.getClassReference(), attribute.getParameters());
      }

      // Only unambiguous references are checked: a single result that is a Method is used
      // directly, a single PhpClass is checked through its constructor, and a class with no
      // constructor is skipped.
      private void checkConstructorCall(PhpPsiElement expression, ClassReference classReference, PsiElement[] parameters) {
        if (classReference != null) {
          ResolveResult[] results = classReference.multiResolve(false);
          if (results.length == 1 && results[0].getElement() instanceof Method) {
            checkCall(expression, results, parameters, extensionRoots, holder);
          }
          else if (results.length == 1 && results[0].getElement() instanceof PhpClass) {
            Method constructor = ((PhpClass)results[0].getElement()).getConstructor();
            if (constructor != null) {
              checkCall(expression, PsiElementResolveResult.createResults(constructor), parameters, extensionRoots, holder);
            }
          }
        }
      }
    };
  }

  /**
   * Runs the checks of every candidate signature against the call; nothing happens when the
   * reference did not resolve.
   */
  private static void checkCall(PhpPsiElement call,
                                ResolveResult[] results,
                                PsiElement[] callParams,
                                Set<VirtualFile> extensionRoots,
                                ProblemsHolder holder) {
    if (results.length > 0) {
      // Spread arguments are unwrapped first, so the unpacked-argument test and all index-based
      // mapping see the unwrapped list.
      callParams = PhpStrictTypeCheckingInspection.unwrapSpreadOperator(callParams).toArray(PsiElement.EMPTY_ARRAY);

      List<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> warnings = new ArrayList<>();

      boolean onTheFly = holder.isOnTheFly();
      // When the last argument is unpacked (...$args), the argument count is unknown, so
      // checkMissingParameter reports nothing.
      boolean unpackedArgument = callParams.length > 0 && PhpCodeInsightUtil.isUnpackedArgument(callParams[callParams.length - 1]);
      // Argument types are computed lazily and shared by all candidate signatures, so each
      // argument is resolved at most once per call.
      IntFunction<PhpType> typeFunc = createCachedTypeFunc(callParams);
      List<PsiElement> arguments = Arrays.asList(callParams);

      // Each signature's problem map is added to warnings before checking, so failing signatures
      // can still be reported. A missing parameter short-circuits the type check for that
      // signature.
      if (processSignatures(results, extensionRoots, declParams -> {
        HashMap<PsiElement, ProblemDescriptor> problems = new HashMap<>();
        warnings.add(new Pair<>(declParams, problems));

        return !checkMissingParameter(call, arguments, declParams, problems, onTheFly, unpackedArgument) &&
               checkParametersTypes(typeFunc, call, arguments, declParams, problems, onTheFly);
      })) {
        // At least one signature matched with no problems, so the call is accepted as is.
        return;
      }

      registerProblems(holder, warnings);
    }
  }

  /**
   * Sorts warnings in place and registers only the first signature's problems; an empty list,
   * where no valid function was resolved, registers nothing.
   */
  private static void registerProblems(ProblemsHolder holder, List<Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>>> warnings) {
    warnings.sort(COMPARATOR);
    Pair<List<Parameter>, Map<PsiElement, ProblemDescriptor>> item = ContainerUtil.getFirstItem(warnings);
    if (item != null) {
      item.getSecond().forEach((key, value) -> holder.registerProblem(value));
    }
  }

  /**
   * Walks the arguments in order, maps each to a declared parameter and records a descriptor keyed
   * by the argument for every type mismatch. Returns false if any mismatch was found. An argument
   * with no mapped parameter ends the walk, so extra arguments beyond a non-variadic list are not
   * type-checked.
   */
  public static boolean checkParametersTypes(IntFunction<? extends PhpType> typeFunc,
                                             PhpPsiElement call,
                                             List<PsiElement> callParams, List<Parameter> declParams,
                                             HashMap<PsiElement, ProblemDescriptor> problems,
                                             boolean isOnTheFly) {
    boolean result = true;
    // Types in messages are printed relative to the namespace of the enclosing named element, or
    // relative to the root "\\" when there is none.
    PhpNamedElement pos = PsiTreeUtil.getParentOfType(call, PhpNamedElement.class);
    String ns = pos != null ? pos.getNamespaceName() : "\\";
    PhpIndex phpIndex = PhpIndex.getInstance(call.getProject());
    for (int i = 0; i < callParams.size(); i++) {
      Parameter declParameter = getMappedParam(callParams, declParams, i);
      if (declParameter == null) {
        break;
      }

      // Optional parameters without a declared type are not checked at all.
      if (declParameter.isOptional() && declParameter.getDeclaredType().isEmpty()) {
        continue;
      }

      PhpType declType = getParameterType(declParameter);
      if (!declType.isEmpty()) {
        // The argument's local type is tried first; only if that fails is the cached global type
        // resolved and compared.
        PhpType localType = unpluraliseSpreadArguments(new PhpType().add(callParams.get(i)), callParams.get(i));
        if (declType.isConvertibleLocal(call.getProject(), localType)) {
          continue;
        }

        PhpType callType = unpluraliseSpreadArguments(typeFunc.apply(i), callParams.get(i));
        if (!isCallTypeConvertibleFromDeclaredType(callType, declType, phpIndex)) {
          // On-the-fly runs name both types in the message; batch runs use a generic message.
          String description = isOnTheFly ?
                               PhpBundle.message("inspection.wrong_param_type", callType.toStringRelativized(ns),
                                                 declType.toStringRelativized(ns)) :
                               PhpBundle.message("parameter.ref.type.is.not.compatible.with.declaration");
          problems.put(callParams.get(i),
                       createSimpleDescriptor(callParams.get(i), isOnTheFly, description, getFixes(callParams.get(i), callType, declType)));
          result = false;
        }
      }
    }
    return result;
  }

  /**
   * For an unpacked argument the element type is compared, e.g. int[] from ...$ids becomes int.
   */
  public static PhpType unpluraliseSpreadArguments(PhpType type, PsiElement argument) {
    return PhpCodeInsightUtil.isUnpackedArgument(argument) ? type.unpluralize() : type;
  }

  /**
   * Returns the parameter whose name matches the one PhpAnnotatorVisitor maps argument i to.
   * Failing that it returns a trailing variadic parameter, which absorbs surplus arguments, or
   * null when neither exists.
   */
  @Nullable
  public static Parameter getMappedParam(List<PsiElement> arguments, @NotNull List<Parameter> params, int i) {
    String name = PhpAnnotatorVisitor.getNameOfMappedParam(arguments, params, i);
    Parameter mappedParam = name != null
      ? ContainerUtil.find(params, parameter -> PhpLangUtil.equalsParameterNames(parameter.getName(), name))
      : null;
    if (mappedParam != null) {
      return mappedParam;
    }

    Parameter lastItem = ContainerUtil.getLastItem(params);
    if (lastItem != null && lastItem.isVariadic()) {
      return lastItem;
    }
    return null;
  }

  @NotNull
  @Contract(pure = true)
  public static IntFunction<@NotNull PhpType> createCachedTypeFunc(PsiElement @NotNull [] callParams) {
    // Cache slot per argument, filled on first request with the argument's global type, with null
    // removed. Indices past the end return PhpType.EMPTY.
    PhpType[] types = new PhpType[callParams.length];
    IntFunction<@NotNull PhpType> function = i -> {
      if (i >= types.length) return PhpType.EMPTY;
      if (types[i] == null) {
        types[i] = new PhpType().add(callParams[i]).global(callParams[i].getProject()).filterNull();
      }

      return types[i];
    };
    return function;
  }

  @NotNull
  public static PhpType getParameterType(Parameter declParameter) {
    // An optional parameter with a non-empty type gets void added, e.g. int becomes int|void. An
    // untyped optional parameter stays empty.
    PhpType declType = new PhpType().add(declParameter.getGlobalType().filterNull());
    return declParameter.isOptional() && !declType.isEmpty() ? declType.add(PhpType.VOID) : declType;
  }

  /**
   * Returns true and stores one descriptor keyed by the call itself when some required parameter
   * has no argument mapped to it. The highlight goes on the call's parameter list, or on the whole
   * call if there is none. Returns false right away for unpacked arguments.
   */
  public static boolean checkMissingParameter(PhpPsiElement call,
                                              List<PsiElement> callParams,
                                              List<Parameter> declParams,
                                              HashMap<PsiElement, ProblemDescriptor> problems,
                                              boolean isOnTheFly,
                                              boolean unpackedArgument) {
    if (unpackedArgument) {
      return false;
    }

    Collection<@NlsSafe String> missingRequiredParameterNames = getMissingRequiredParametersNames(callParams, declParams);
    if (!missingRequiredParameterNames.isEmpty()) {
      PsiElement anchorToHighlight = ObjectUtils.notNull((PhpPsiElement) PhpPsiUtil.getChildByCondition(call, ParameterList.INSTANCEOF), call);
      // One missing name uses the singular message; several are joined with ", ".
      String description =
        missingRequiredParameterNames.size() == 1 ?
        PhpBundle.message("inspection.missing_param", ContainerUtil.getFirstItem(missingRequiredParameterNames))
                                                  :
        PhpBundle.message("required.parameters.missing", StringUtil.join(missingRequiredParameterNames, ", "));
      problems.put(call, PhpChangeFunctionSignatureFromUsageQuickFix.getDescriptor(anchorToHighlight, description, isOnTheFly));
      return true;
    }

    return false;
  }

  @NotNull
  private static Collection<@NlsSafe String> getMissingRequiredParametersNames(List<PsiElement> callParams, List<Parameter> declParams) {
    // Names that arguments map to are gathered in a case-insensitive set. Required declared names
    // absent from it are returned with a "$" prefix, in declaration order. E.g. f($a, $b, $c = 1)
    // called with one argument mapped to a yields ["$b"].
    Collection<String> argumentMappedParamsNames = IntStream.range(0, callParams.size())
      .mapToObj(i -> PhpAnnotatorVisitor.getNameOfMappedParam(callParams, declParams, i))
      .filter(Objects::nonNull)
      .collect(Collectors.toCollection(() -> new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE)));

    return declParams.stream()
      .filter(PhpParamsInspection::required)
      .map(Parameter::getName)
      .filter(name -> !argumentMappedParamsNames.contains(name))
      .map((name) -> "$" + name)
      .collect(Collectors.toList());
  }

  @NotNull
  private static ProblemDescriptor createSimpleDescriptor(PsiElement call,
                                                          boolean isOnTheFly,
                                                          @InspectionMessage String description,
                                                          LocalQuickFix... fixes) {
    return InspectionManager.getInstance(call.getProject()).createProblemDescriptor(call, description, isOnTheFly, fixes,
                                                                                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  public static LocalQuickFix @NotNull [] getFixes(@NotNull PsiElement argument, PhpType argumentType, PhpType declType) {
    // A declared type in the cast set gets a cast fix: an argument that is already a cast
    // expression has its cast changed, any other argument is wrapped in a new cast.
    if (TYPES_ALLOWED_FOR_CAST.contains(declType)) {
      LocalQuickFix[] fixs = {PhpPsiUtil.isOfType(argument, PhpElementTypes.CAST_EXPRESSION) ?
                              new PhpChangeCastOperationQuickFix((UnaryExpression) argument, declType) :
                              new PhpReplaceArgumentWithCastQuickFix(argument, declType)};
      return fixs;
    }
    return getInheritanceChangeQuickFixes(argument, argumentType, declType);
  }

  /**
   * Offers inheritance fixes only when the argument type resolves to exactly one writable class
   * that is not a trait. One fix is offered per class found under each fully qualified declared
   * type; candidates for which getFix returns null are dropped.
   */
  private static LocalQuickFix @NotNull [] getInheritanceChangeQuickFixes(@NotNull PsiElement argument,
                                                                          @NotNull PhpType argumentType,
                                                                          @NotNull PhpType declType) {

    PhpIndex phpIndex = PhpIndex.getInstance(argument.getProject());
    PhpClass onlyArgumentClass = getOnlyArgumentClass(phpIndex, argumentType);

    if (onlyArgumentClass == null || onlyArgumentClass.isTrait()) {
      return LocalQuickFix.EMPTY_ARRAY;
    }

    if (!onlyArgumentClass.isWritable()) {
      return LocalQuickFix.EMPTY_ARRAY;
    }

    return StreamEx.of(declType.getTypes())
      .filter(PhpLangUtil::isFqn)
      .flatMap(fqn -> phpIndex.getAnyByFQN(fqn).stream())
      .map(declaredParameterClass -> {
        return PhpSetInheritanceBetweenClassesQuickFixBase.getFix(onlyArgumentClass, declaredParameterClass);
      })
      .nonNull()
      .toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  @Nullable
  private static PhpClass getOnlyArgumentClass(PhpIndex phpIndex, PhpType argumentType) {
    // Only a single-member type whose text is a fully qualified name qualifies, and only if
    // exactly one indexed element has that name.
    if (argumentType.size() != 1) return null;
    if (PhpLangUtil.isFqn(argumentType.toString())) {
      return ContainerUtil.getOnlyItem(phpIndex.getAnyByFQN(argumentType.toString()));
    }
    return null;
  }

  public static boolean isCallTypeConvertibleFromDeclaredType(PhpType callType, PhpType declType, PhpIndex index) {
    // A declared-type mismatch is not reported when the declared type is empty or the call type is
    // ambiguous.
    return declType.isEmpty() || callType.isAmbiguous() || declType.isConvertibleFrom(callType, index);
  }

  /**
   * Parameters that are neither optional nor variadic must receive an argument.
   */
  private static boolean required(Parameter p) {
    return !p.isOptional() && !p.isVariadic();
  }

  /**
   * Feeds parameter lists to the processor in resolve order and stops at the first one it accepts,
   * returning true. Invalid results, non-function elements and over-limit functions are skipped.
   * Functions under the library roots are expanded into variants, while others are passed as
   * declared.
   */
  private static boolean processSignatures(ResolveResult[] results, Set<VirtualFile> extensionRoots, Processor<List<Parameter>> processor) {
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element instanceof Function && result.isValidResult()) {
        Function f = (Function)element;
        Parameter[] declParams = f.getParameters();
        if (declParams.length <= PARAMETER_LIMIT) {
          if (belongToExtensions(element, extensionRoots)) {
            if (collectSignatureVariants(declParams, processor)) return true;
          }
          else if (processor.process(Arrays.asList(declParams))) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean belongToExtensions(PsiElement element, @NotNull Set<VirtualFile> extensionRoots) {
    return VfsUtilCore.isUnder(element.getContainingFile().getVirtualFile(), extensionRoots);
  }

  /**
   * Builds every list that keeps all required parameters plus any subset of the optional ones, in
   * declaration order. E.g. (a, ?b, ?c) goes [[]] → [[a]] → [[a,b],[a]] →
   * [[a,b,c],[a,c],[a,b],[a]]. Copies appended in a pass are not revisited, because the loop bound
   * is fixed before it starts.
   */
  private static boolean collectSignatureVariants(Parameter[] declParams, Processor<List<Parameter>> processor) {
    List<List<Parameter>> sigs = new ArrayList<>();
    sigs.add(new ArrayList<>());

    for (Parameter declParam : declParams) {
      int sigsSize = sigs.size(); // new signatures shouldn't contain this parameter
      for (int sigIndex = 0; sigIndex < sigsSize; sigIndex++) {
        List<Parameter> sig = sigs.get(sigIndex);

        if (!required(declParam)) {
          sigs.add(new ArrayList<>(sig));
        }

        sig.add(declParam);
      }
    }
    // anyMatch stops at the first variant the processor accepts.
    return sigs.stream().anyMatch(processor::process);
  }

  /**
   * Quick fix that keeps a cast expression's operand and replaces its target type with the
   * declared parameter type.
   */
  private static final class PhpChangeCastOperationQuickFix extends LocalQuickFixOnPsiElement {

    private final PhpType myType;

    private PhpChangeCastOperationQuickFix(UnaryExpression argument, PhpType type) {
      super(argument);
      myType = type;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.change.cast.operation.quick.fix.family.name", myType.toStringResolved());
    }

    @Override
    public @NotNull String getText() {
      // Falls back to the family name when the element is gone or has no cast operator.
      final UnaryExpression element = (UnaryExpression)myStartElement.getElement();
      if (element != null) {
        final PsiElement operation = element.getOperation();
        if (operation != null) {
          return PhpBundle.message("intention.name.change.cast.to", operation.getText(), myType.toStringResolved());
        }
      }
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Does nothing when the element is no longer a unary expression or has no operand.
      UnaryExpression argument = ObjectUtils.tryCast(startElement, UnaryExpression.class);
      if (argument == null) {
        return;
      }
      PsiElement castValue = argument.getValue();
      if (castValue == null) {
        return;
      }

      argument.replace(PhpReplaceArgumentWithCastQuickFix.createCastElementToType(project, castValue, myType));
    }
  }

  /**
   * Quick fix that wraps an argument in a cast to the declared parameter type.
   */
  private static final class PhpReplaceArgumentWithCastQuickFix extends LocalQuickFixOnPsiElement {

    private final PhpType myParameterType;

    private PhpReplaceArgumentWithCastQuickFix(PsiElement argument, PhpType parameterType) {
      super(argument);
      myParameterType = parameterType;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.argument.with.cast.quick.fix.family.name", myParameterType.toStringResolved());
    }

    @Override
    public @NotNull String getText() {
      final PsiElement element = myStartElement.getElement();
      if (element == null) {
        return getFamilyName();
      }
      return PhpBundle.message("intention.name.cast.to", element.getText(), myParameterType.toStringResolved());
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      startElement.replace(createCastElementToType(project, startElement, myParameterType));
    }

    private static PhpPsiElement createCastElementToType(@NotNull Project project, PsiElement element, PhpType type) {
      // Binary expressions are parenthesised because the cast binds tighter; e.g. $a . $b with
      // string becomes (string)($a . $b) rather than (string)$a . $b.
      String elementText = element instanceof BinaryExpression ? "(" + element.getText() + ")" : element.getText();
      // The type is printed relative to the root namespace "\\" before the cast text is parsed
      // back into a PSI element.
      String castExpressionText = String.format("(%s)%s", type.toStringRelativized("\\"), elementText);
      return PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.CAST_EXPRESSION, castExpressionText);
    }
  }
}
