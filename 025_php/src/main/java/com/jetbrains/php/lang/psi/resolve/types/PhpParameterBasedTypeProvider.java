/*
 * Infers PHP expression types from the arguments of calls, array accesses and field reads, using
 * mapping tables read from meta files. getType builds a deferred signature that joins the callee
 * signature with an encoded form of each argument. getBySignature and complete later split that
 * signature at ESCAPED_SEPARATOR, find the callee's mapping table (directly, through super methods
 * or through super classes) in a per-project cached map, and turn the arguments into elements or
 * types. A mapping can match an argument value directly, fill a PATTERN_KEY template, copy the
 * type of a TYPE_KEY argument, or take an ELEMENT_TYPE_KEY element type; a nested completion
 * contributor offers the mapped keys inside string arguments.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.google.common.base.Predicates;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpMetaTypeInferenceMappingIndex;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterBasedTypeProvider implements PhpTypeProvider4 {
  private static final Logger LOG = Logger.getInstance(PhpParameterBasedTypeProvider.class);
  /**
   * Cache key for the merged per-project map from callee signature to mapping table, filled by
   * getStaticMethodTypesMap.
   */
  private static final Key<CachedValue<Map<String, PhpMetaTypeMappingsTable>>> STATIC_FACTORY_TYPE_MAP =
    new Key<>("STATIC_FACTORY_TYPE_MAP");
  public static final String PHPSTORM_META_PHP = ".phpstorm.meta.php";
  /**
   * PATTERN_KEY, TYPE_KEY and ELEMENT_TYPE_KEY are special keys inside a mapping table; when no
   * argument value matches, both resolvers try them in that order.
   */
  public static final String PATTERN_KEY = "\u03C0";
  public static final String TYPE_KEY = "\u03C0\u2020";
  public static final String ELEMENT_TYPE_KEY = "\u03C0e\u2020";
  public static final char SEPARATOR = '.';
  /**
   * Splits the callee part of a generated signature from its argument part; completion shows keys
   * with it turned back into SEPARATOR.
   */
  public static final char ESCAPED_SEPARATOR = '\u2265';
  /**
   * In a PATTERN_KEY template, ONE_ARG_PATTERN is replaced by the argument at index 0, and
   * ARG_PATTERN followed by an index (for example "$1") by the argument at that position.
   */
  public static final String ONE_ARG_PATTERN = "@";
  public static final String ARG_PATTERN = "$";
  /**
   * Joins the encoded arguments, so the string arguments 'a' and 'b' become "a~b".
   */
  public static final String PARAM_SEPARATATOR = "~";
  /**
   * Joins the parts of one argument's union instead of "|", so the whole deferred signature still
   * reads as a single type; addParamType splits it back.
   */
  private static final String ESCAPED_TYPES_SEPARATOR = "\u00B1";

  /**
   * Put between an encoded argument and its name for named arguments; convertFromNamedToPositional
   * splits at the last occurrence.
   */
  private static final char NAMED_ARGUMENT_SEPARATOR = '\u1932';
  /**
   * Ends the argument part; getKeysSignature trims it off again.
   */
  private static final String PARAM_END_SYMBOL = "&";


  @Override
  public char getKey() {
    // Same character as PATTERN_KEY, so checks for "#" + PATTERN_KEY find signatures produced by
    // this provider.
    return '\u03C0';
  }

  /**
   * Returns a deferred type, or null when the expression has no usable callee or arguments. Only
   * function and method calls, array accesses and field reads are handled.
   */
  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    String subject = null;
    PsiElement[] parameters = null;
    if (e instanceof FunctionReference) {
      // A method reference without a name has no signature to map.
      if (e instanceof MethodReference && (((MethodReference)e).getName() == null)) {
        return null;
      }
      parameters = ((FunctionReference)e).getParameters();
      // A call without arguments gives nothing to map.
      if (parameters.length == 0) return null;
      subject = ((FunctionReference)e).getSignature();
    }
    else if (e instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)e).getValue();
      if (value instanceof PhpReference) {
        subject = ((PhpReference)value).getSignature();
        final List<String> types = StringUtil.split(subject, "|");
        // When the accessed value is already an array type, its element type is returned at once
        // and no deferred signature is built.
        if (types.stream().anyMatch(PhpType::isPluralType)) {
          final PhpType type = new PhpType();
          types.forEach(type::add);
          return type.elementType();
        }
        ArrayIndex index = ((ArrayAccessExpression)e).getIndex();
        // With no index, as in $a[], parameters stays null and the check below returns null.
        if (index != null) {
          parameters = new PsiElement[]{index.getValue()};
        }
      }
    }
    else if (e instanceof FieldReference) {
      subject = ((FieldReference)e).getSignature();
      // A field read has no arguments; the empty array leads to the no-arguments marker below,
      // which is kept only for fields.
      parameters = PsiElement.EMPTY_ARRAY;
    }
    if (parameters == null || StringUtil.isEmpty(subject) || PhpType.isPrimitiveClassAccess(subject)) {
      return null;
    }
    final List<String> params = new ArrayList<>();
    for (PsiElement parameter : parameters) {
      String signature = getParameterSignature(parameter, e);
      // A union argument loses the parts this provider produced, and its remaining parts are
      // joined with ESCAPED_TYPES_SEPARATOR so they stay one argument.
      if (signature.contains("|")) {
        signature = removeNestedMetaCalls(signature);
      }
      PsiElement identifier = ParameterListImpl.getNameIdentifier(parameter);
      // A named argument keeps its name after NAMED_ARGUMENT_SEPARATOR, so it can later be matched
      // to a parameter position.
      if (identifier != null) {
        signature += NAMED_ARGUMENT_SEPARATOR + identifier.getText();
      }

      params.add(signature);
    }
    // The arguments 'a' and Foo::class are encoded as "a~\Foo"; a field read gets the no-arguments
    // marker.
    String param = params.isEmpty() ? "\u00f8" : StringUtil.join(params, PARAM_SEPARATATOR);
    if (params.isEmpty() && !(e instanceof FieldReference)) {
      return null; //do not produce useless signatures
    }
    // Caps the signature size; longer subjects or argument lists give no type.
    if (subject.length() > 200 || param.length() > 300) {
      return null; //avoids absurd signatures
    }

    final PhpType result = new PhpType();
    final String finalParam = param + PARAM_END_SYMBOL;
    // Each union part of the callee yields its own entry. For callee "#M#C\Foo.make" and argument
    // 'x', the entry is "#", then the key character, then "#M#C\Foo.make", ESCAPED_SEPARATOR and
    // "x&".
    StringUtil.split(subject, "|").stream()
      .filter(s -> !s.contains("#" + PATTERN_KEY)) //in case we have nested meta calls, avoid recursion
      .map(s -> "#" + getKey() + s + ESCAPED_SEPARATOR + finalParam)
      .forEach(result::add);
    return result;
  }

  @NotNull
  private String removeNestedMetaCalls(String signature) {
    // Drops the union parts that are deferred signatures of this provider and joins the rest with
    // ESCAPED_TYPES_SEPARATOR; an argument made only of such parts becomes empty.
    final String result = StringUtil.split(signature, "|")
      .stream()
      .filter(s -> !s.contains("#" + PATTERN_KEY))//in case we have nested meta calls, avoid recursion
      .collect(Collectors.joining(ESCAPED_TYPES_SEPARATOR));
    return result;
  }

  @NotNull
  private static String getParameterSignature(PsiElement parameter, PsiElement originalReference) {
    if (parameter instanceof StringLiteralExpression) {
      final String contents = ((StringLiteralExpression)parameter).getContents();
      return contents;
    }
    if (parameter instanceof NewExpression) {
      final ClassReference reference = ((NewExpression)parameter).getClassReference();
      if (reference != null) {
        String result = StringUtil.notNullize(reference.getFQN());
        return result;
      }
    }
    else if (parameter instanceof PhpExpressionImpl && PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
      // Inside an array access the literal text is kept, so $a[0] looks up key "0"; for call
      // arguments only the number type is used.
      String result = originalReference instanceof ArrayAccessExpression ?
                      PhpPsiUtil.getLiteralText(parameter) :
                      ((PhpExpressionImpl)parameter).getNumberType();
      return result;
    }
    else if (parameter instanceof ClassConstantReference && StringUtil.equals("class", ((ClassConstantReference)parameter).getNameCS())) {
      final ClassReference reference = (ClassReference)((ClassConstantReference)parameter).getClassReference();
      if (reference != null) {
        String result = StringUtil.notNullize(reference.getFQN());
        return result;
      }
    }
    else if (parameter instanceof ConstantReference || parameter instanceof ClassConstantReference) {
      // Other constants give their signature, which getBySignature resolves to a value only when
      // no mapping matches directly.
      String signature = ((PhpReference)parameter).getSignature();
      return signature;
    }
    else if (parameter instanceof Variable) {
      // A variable gives all the types and signatures found for it, joined as a union.
      final String result = signatures((Variable)parameter).collect(Collectors.joining("|"));
      return result;
    }
    else if (parameter instanceof ArrayCreationExpression) {
      final Set<String> signatures = new HashSet<>();
      // An array literal gives the union of its element values' signatures, each pluralised by one
      // level. For example [new Foo] describes an array of \Foo.
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children((ArrayCreationExpression)parameter)) {
        final PhpTypedElement element = (PhpTypedElement)ObjectUtils.tryCast(
          child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild()
          , PhpTypedElement.class);
        if (element instanceof Variable) {
          signatures((Variable)element).forEach(signatures::add);
        }
        else if (element instanceof StringLiteralExpression || PhpPsiUtil.isOfType(parameter, PhpElementTypes.NUMBER)) {
          signatures.addAll(new PhpType().add(element).getTypes());
        }
        else {
          // The array literal is passed as the original reference, so numbers inside it give their
          // number type, not their literal text.
          signatures.add(getParameterSignature(element, parameter));
        }
      }
      final String result = signatures.stream().map(s -> PhpType.pluralise(s, 1)).collect(Collectors.joining("|"));
      return result;
    }
    else if (parameter instanceof PhpReference) {
      String signature = ((PhpReference)parameter).getSignature();
      return signature;
    }
    return "";
  }

  private static Stream<String> signatures(Variable parameter) {
    // Keeps primitive types and resolved array types from flow inference, followed by the
    // variable's own signatures.
    final Collection<String> types =
      ContainerUtil.filter(inferTypeIgnoreInitialBackEdges(parameter).getTypes(),
                           type -> PhpType.isPrimitiveType(type) || !PhpType.isUnresolved(type) && PhpType.isPluralType(type));
    final Collection<String> signature = VariableImpl.getSignatures((VariableImpl)parameter);
    return StreamEx.of(types).append(signature);
  }


  static boolean hasMethodCandidates(Map<String, PhpMetaTypeMappingsTable> methods, String name) {
    name = "." + name;
    final String finalName = name;
    return methods.keySet().stream().noneMatch(s -> s.startsWith("#M") && s.endsWith(finalName));
  }

  private static boolean hasNoFunctionOverride(Map<String, PhpMetaTypeMappingsTable> methods, String subject) {
    // True when none of the union parts of the subject has a table of its own.
    return StringUtil.split(subject, "|").stream().noneMatch(methods::containsKey);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              Set<String> visited,
                                                              final int depth,
                                                              final Project project) {

    // Without ESCAPED_SEPARATOR the expression was not built by getType and nothing is returned.
    int separator = expression.indexOf(ESCAPED_SEPARATOR);
    if (separator >= 0) {
      final String refSignature = completeSubject(project, expression.substring(0, separator));
      final PhpNamedElement target = getTarget(refSignature, visited, depth, project);
      // A null table means the callee has no mapping and the result is empty.
      final PhpMetaTypeMappingsTable types = getTargets(refSignature, project, target);
      final PhpIndex index = PhpIndex.getInstance(project);
      if (types != null) {
        final String key = getKeysSignature(expression, separator);
        // keys holds the encoded arguments in call order, kept at their positions even when empty.
        final List<String> keys = getKeys(refSignature, target, key);
        final Collection<PhpPassedArgument> passedArguments = convertFromNamedToPositional(keys, target);
        final List<String> typesFromMappedArguments = getTypesFromMappedArguments(types, passedArguments).collect(Collectors.toList());
        // Values mapped from the arguments are joined into one union string, so all matches
        // resolve together.
        Collection<String> type = typesFromMappedArguments.isEmpty() ? Collections.emptyList() : Collections.singleton(
          StringUtil.join(typesFromMappedArguments, "|"));
        // When no argument matched and the key is a constant or field signature, the constant
        // value or field default, unquoted, is used as the key. A constant set to 'x' therefore
        // looks up "x".
        if (type.isEmpty() && (key.startsWith("#D") || key.startsWith("#K"))) {
          final Collection<? extends PhpNamedElement> signature = index.getBySignature(key);
          for (PhpNamedElement element : signature) {
            if (element instanceof Constant) {
              type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Constant)element).getValuePresentation(), "")));
            }
            if (element instanceof Field) {
              type = types.get(StringUtil.unquoteString(StringUtil.defaultIfEmpty(((Field)element).getDefaultValuePresentation(), "")));
            }
          }
        }
        return computeMappedType(types, index, key, passedArguments, type);
      }
    }
    return Collections.emptySet();
  }

  /**
   * Used when getBySignature needs elements. It falls back from the matched types to the
   * PATTERN_KEY template, then the TYPE_KEY argument, then the element type of the key, and
   * finally to the first argument itself.
   */
  private static List<PhpNamedElement> computeMappedType(PhpMetaTypeMappingsTable types,
                                                         PhpIndex index,
                                                         String key,
                                                         Collection<PhpPassedArgument> passedArguments,
                                                         Collection<String> type) {
    if (type.isEmpty()) {
      type = types.get(PATTERN_KEY);
      if (!type.isEmpty()) {
        String firstType = ContainerUtil.getFirstItem(type);
        for (PhpPassedArgument argument : passedArguments) {
          firstType = StringUtil.replace(firstType, ARG_PATTERN + argument.myIndex, argument.myArgument);
        }
        // A template "\App\$0Repo" with first argument "User" becomes "\App\UserRepo"; "@" is
        // replaced by that same first argument.
        type = Collections.singleton(StringUtil.replace(firstType, ONE_ARG_PATTERN, findMappedParameter(passedArguments, 0)));
      }
      else {
        type = types.get(TYPE_KEY);
        if (!type.isEmpty()) {
          // A value that is not a number parses to Integer.MAX_VALUE, matches no argument and
          // gives "".
          type = type.stream().map(s -> StringUtil.parseInt(s, Integer.MAX_VALUE)).map(i -> findMappedParameter(passedArguments, i)).collect(
            Collectors.toSet());
        }
        else {
          type = types.get(ELEMENT_TYPE_KEY);
          if (!type.isEmpty()) {
            type = Collections.singleton(new PhpType().add(key).elementType().toString());
          }
        }
      }
    }
    if (type.isEmpty()) {
      type = Collections.singleton(findMappedParameter(passedArguments, 0));
    }

    // Every resolved type string is turned into index elements.
    return type.stream().flatMap(t -> computeMappedType(index, t)).collect(Collectors.toList());
  }

  private static Stream<PhpNamedElement> computeMappedType(PhpIndex index, String type) {
    // Parts with "#" are still signatures and go through getBySignature; the others are looked up
    // as FQNs.
    return StringUtil.split(type, "|").stream().flatMap(s -> s.contains("#") ? index.getBySignature(s).stream()
                                                                             : index.getAnyByFQN(s).stream());
  }

  @NotNull
  private static List<String> getKeys(String refSignature, PhpNamedElement target, String key) {
    // The no-arguments marker means no keys. Splitting keeps empty pieces, so argument positions
    // stay aligned.
    List<String> keys = "\u00f8".equals(key) ? Collections.emptyList() : StringUtil.split(key, PARAM_SEPARATATOR, true, false);
    // When there are no arguments, the target is a method and the signature is of the field kind,
    // the name after the last dot is used as the only key.
    if (keys.isEmpty() && target instanceof Method && refSignature.length() > 1 && PhpTypeSignatureKey.FIELD.is(refSignature.charAt(1))) {
      int dotIndex = refSignature.lastIndexOf(".");
      assert dotIndex >= 0;
      String fieldName = refSignature.substring(dotIndex + 1);
      final List<String> list = Collections.singletonList(fieldName);
      return list;
    }
    return keys;
  }

  private static Stream<String> getTypesFromMappedArguments(final PhpMetaTypeMappingsTable mappings,
                                                            final Collection<PhpPassedArgument> arguments) {
    // Each argument is looked up by its value and its position; null entries are dropped.
    return arguments.stream().flatMap(a -> mappings.get(a.myArgument, a.myIndex).stream()).filter(Predicates.not(Objects::isNull));
  }

  @Nullable
  private static PhpMetaTypeMappingsTable getTargets(String refSignature, Project project, PhpNamedElement target) {
    final Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    if (methods == null) {
      return null;
    }
    final Ref<PhpMetaTypeMappingsTable> types = Ref.create();
    // A method uses its own table first and merges in tables of the methods it overrides only when
    // it has none.
    if (target instanceof Method) {
      fillMemberType(methods, types, (Method)target);
      if (types.isNull()) {
        PhpClassHierarchyUtils.processSuperMethods((Method)target,
                                                   (classMember, subClass, baseClass) ->
                                                     fillMemberType(methods, types, (Method)classMember));
      }
    }
    else if (target instanceof Function) {
      types.set(methods.get(PhpTypeSignatureKey.getSignature((Function)target)));
    }
    else if (target instanceof PhpClass) {
      // A class uses the table for the exact signature and otherwise the first one found among its
      // supers.
      final PhpMetaTypeMappingsTable value = methods.get(refSignature);
      if (value != null) {
        types.set(value);
      }
      else {
        types.set(getClassTargetWithinHierarchy(methods, (PhpClass)target));
      }
    }
    else if (target instanceof Variable || target instanceof Field) {
      // A variable or field is mapped through the class of its resolved type.
      final PhpClass aClass =
        (PhpClass)ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getBySignature("#C" + target.getType().toStringResolved()));
      if (aClass != null) {
        types.set(getClassTargetWithinHierarchy(methods, aClass));
      }
    }
    return types.get();
  }

  /**
   * Merges the method's table with the one found so far into a new table. Returns true only while
   * no table has been found.
   */
  private static boolean fillMemberType(Map<String, PhpMetaTypeMappingsTable> methods, Ref<PhpMetaTypeMappingsTable> types, Method method) {
    final PhpMetaTypeMappingsTable value = methods.get(PhpTypeSignatureKey.getSignature(method));
    if (value != null) {
      PhpMetaTypeMappingsTable mergedTable = new PhpMetaTypeMappingsTable();
      mergedTable.putAll(value);
      if (!types.isNull()) {
        mergedTable.putAll(types.get());
      }
      types.set(mergedTable);
    }
    return types.isNull();
  }

  /**
   * Returns the first element any union part resolves to; depth + 1 is passed on to bound nested
   * resolution.
   */
  private static PhpNamedElement getTarget(String refSignature, Set<String> visited, int depth, Project project) {
    Optional<? extends PhpNamedElement> targets =
      StringUtil.split(refSignature, "|").stream()
        .flatMap(s -> PhpIndex.getInstance(project).getBySignature(s, visited, depth + 1).stream())
        .findFirst();
    return targets.orElse(null);
  }

  private static PhpMetaTypeMappingsTable getClassTargetWithinHierarchy(Map<String, PhpMetaTypeMappingsTable> methods,
                                                                        PhpClass aClass) {
    final Ref<PhpMetaTypeMappingsTable> types = Ref.create();
    // Stores the table of each super class in turn and returns false once one is found.
    PhpClassHierarchyUtils.processSupers(aClass, true, false, superClass -> {
      types.set(methods.get("#C" + superClass.getFQN()));
      return types.isNull();
    });
    return types.get();
  }

  @Nullable
  public static Map<String, PhpMetaTypeMappingsTable> getStaticMethodTypesMap(Project project) {
    // The merged map is cached until the PSI modification count changes.
    return CachedValuesManager.getManager(project).getCachedValue(
      project, STATIC_FACTORY_TYPE_MAP, () -> {
        LOG.debug("COMPUTING MethodTypesMap");
        final Map<String, PhpMetaTypeMappingsTable> newMeta = PhpMetaTypeInferenceMappingIndex.getMap(project);
        final Map<String, PhpMetaTypeMappingsTable> result = new THashMap<>();
        // Tables with the same key from different meta files are merged into the first one seen.
        for (Map.Entry<String, PhpMetaTypeMappingsTable> entry : newMeta.entrySet()) {
          PhpMetaTypeMappingsTable current = result.get(entry.getKey());
          if (current != null) {
            current.putAll(entry.getValue());
          }
          else {
            result.put(entry.getKey(), current = entry.getValue());
          }
        }
        LOG.debug("DONE COMPUTING MethodTypesMap => " + result.size());
        return CachedValueProvider.Result.create(
          Collections.unmodifiableMap(result), PsiModificationTracker.MODIFICATION_COUNT
        );
      }, false);
  }

  /**
   * Meta files are PHP files named PHPSTORM_META_PHP, compared case-insensitively, or files inside
   * a directory with that name.
   */
  public static boolean isMeta(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    // Goes through the virtual file, so a PHP file without one is not treated as meta.
    return psiFile instanceof PhpFile && isMeta(psiFile.getVirtualFile());
  }

  public static boolean isMeta(@NotNull PsiFile file) {
    if (!(file instanceof PhpFile)) {
      return false;
    }
    if (PhpLangUtil.equalsIgnoreCase(file.getName(), PHPSTORM_META_PHP)) {
      return true;
    }
    return isMeta(file.getVirtualFile());
  }

  public static boolean isMeta(@Nullable VirtualFile file) {
    if (file == null) {
      return false;
    }
    if (PhpLangUtil.equalsIgnoreCase(file.getNameSequence(), PHPSTORM_META_PHP)) {
      return true;
    }
    VirtualFile parent = file.getParent();
    return parent != null && PhpLangUtil.equalsIgnoreCase(parent.getNameSequence(), PHPSTORM_META_PHP);
  }

  @NotNull
  private static PhpType inferTypeIgnoreInitialBackEdges(@NotNull Variable variable) {
    final PhpType typeFromAST = PhpTypeInfo.getTypeFromAST(variable, new PhpTypeAnalyserVisitor() {
      @Override
      @NotNull
      public PhpType inferVariableType(Variable variable, CharSequence variableName, PhpInstruction instruction, PhpScopeHolder scopeHolder) {
        if (PhpLangUtil.isThisReference(variable)) {
          return PhpType.EMPTY;
        }
        final PhpTypeAnalyzerProcessor processor =
          new PhpVariableInferredTypeAnalyzerProcessor(variable, variableName, scopeHolder, instruction);
        PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, processor);

        final PhpType type = processor.getType();
        return type;
      }
    });
    return typeFromAST;
  }


  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    // Resolves the deferred type and makes it global; null means no mapping applied.
    final PhpType type = getType(expression, project);
    return type != null ? type.global(project) : null;
  }

  @Nullable
  private static PhpType getType(String expression, Project project) {
    int separatorIndex = expression.indexOf(ESCAPED_SEPARATOR);
    if (separatorIndex < 0) {
      return null;
    }
    // The first two characters, "#" and the key written by getType, are skipped; getBySignature
    // takes the subject from index 0.
    final String subject = completeSubject(project, expression.substring(2, separatorIndex));
    final String param = getKeysSignature(expression, separatorIndex);
    final Map<String, PhpMetaTypeMappingsTable> methods = getStaticMethodTypesMap(project);
    // Returns early when hasNoOverrides says the subject has no table.
    if (hasNoOverrides(subject, methods)) {
      return null;
    }
    final List<String> params = "\u00f8".equals(param) ? Collections.emptyList() : StringUtil.split(param, PARAM_SEPARATATOR, true, false);
    // The first union part of the subject that has a table decides the mapping.
    final String matchedSubject = methods == null ? null : ContainerUtil.find(StringUtil.split(subject, "|"),
                                                                              s -> methods.get(s) != null);
    PhpMetaTypeMappingsTable map = matchedSubject != null ? methods.get(matchedSubject) : null;
    if (map != null) {
      // The matched function is used only to map named arguments onto positions.
      final Function matchedFunction =
        (Function)ContainerUtil.find(PhpIndex.getInstance(project).getBySignature(matchedSubject), Function.class::isInstance);
      final Collection<PhpPassedArgument> arguments = convertFromNamedToPositional(params, matchedFunction);
      return computeMappedParameterType(project, subject, map, arguments);
    }
    return null;
  }

  @NotNull
  private static String getKeysSignature(String expression, int separatorIndex) {
    // For "a~b&" this gives "a~b".
    final String result = StringUtil.trimEnd(expression.substring(separatorIndex + 1), PARAM_END_SYMBOL);
    return result;
  }

  @Nullable
  private static PhpType computeMappedParameterType(Project project,
                                                    String subject,
                                                    PhpMetaTypeMappingsTable map,
                                                    Collection<PhpPassedArgument> arguments) {
    List<String> typesFormMappedArguments = getTypesFromMappedArguments(map, arguments).collect(Collectors.toList());
    if (!typesFormMappedArguments.isEmpty()) {
      final PhpType type = new PhpType();
      typesFormMappedArguments.forEach(type::add);
      return type;
    }
    String target = ContainerUtil.getFirstItem(map.get(PATTERN_KEY));
    if (target != null) {
      for (PhpPassedArgument argument : arguments) {
        target = StringUtil.replace(target, ARG_PATTERN + argument.myIndex, argument.myArgument);
      }
      // "@" is replaced after the indexed patterns, so both forms can appear in one template.
      target = StringUtil.replace(target, ONE_ARG_PATTERN, findMappedParameter(arguments, 0));
      return addParamType(target);
    }

    final Collection<String> targets = map.get(TYPE_KEY);
    // The callee's declarations supply parameter types when an argument has no usable type.
    final Collection<? extends PhpNamedElement> subjectFunctions = PhpIndex.getInstance(project).getBySignature(subject);
    if (!targets.isEmpty()) {
      final PhpType t = new PhpType();
      for (String s : targets) {
        int idx = StringUtil.parseInt(s, Integer.MAX_VALUE);
        final String mappedParam = findMappedParameter(arguments, idx);
        // The argument's type parts, made global, without unknown types.
        PhpType paramTypeGlobal = addParamType(mappedParam).global(project).filterUnknown();
        Collection<Parameter> parameters = getParameters(idx, subjectFunctions);
        // When the mapped position is variadic, types come from all arguments at variadic
        // positions; if the argument is empty or any of them is unresolved, the parameter
        // declarations are used instead.
        if (!parameters.isEmpty() && ContainerUtil.all(parameters, p -> p.isVariadic())) {
          paramTypeGlobal = new PhpType();
          if (StringUtil.isEmpty(mappedParam) || !addTypesFromVariadic(project, arguments, subjectFunctions, paramTypeGlobal)) {
            parameters.forEach(t::add);
          }
        }
        else if (paramTypeGlobal.isEmpty()) {
          parameters.forEach(t::add);
          continue;
        }
        // An argument that is neither empty, a signature nor an FQN adds nothing.
        if (!isValidMappedParam(mappedParam)) {
          continue;
        }
        t.add(paramTypeGlobal);
      }
      return t;
    }
    target = ContainerUtil.getFirstItem(map.get(ELEMENT_TYPE_KEY));
    if (target != null) {
      int idx = StringUtil.parseInt(target, Integer.MAX_VALUE);
      String mappedParam = findMappedParameter(arguments, idx);
      // The element type of the argument at the ELEMENT_TYPE_KEY index, for example the item class
      // of an array argument.
      PhpType paramTypeGlobal = addParamType(mappedParam).global(project).filterUnknown().elementType();
      if (paramTypeGlobal.isEmpty()) {
        final PhpType type = new PhpType();
        getParameters(idx, subjectFunctions).forEach(type::add);
        return type;
      }
      if (!isValidMappedParam(mappedParam)) {
        return null;
      }
      return paramTypeGlobal;
    }
    return null;
  }

  private static boolean isValidMappedParam(String mappedParam) {
    // Accepts an empty argument, a signature starting with "#", or a fully qualified name.
    return mappedParam.isEmpty() || mappedParam.startsWith("#") || PhpLangUtil.isFqn(mappedParam);
  }

  private static boolean addTypesFromVariadic(Project project,
                                              Collection<PhpPassedArgument> arguments,
                                              Collection<? extends PhpNamedElement> subjectFunctions,
                                              PhpType type) {
    // With no arguments there is nothing to collect, and the caller uses the declarations.
    if (arguments.isEmpty()) {
      return false;
    }
    boolean noUnresolvedTypesFromArguments = true;
    for (PhpPassedArgument argument : arguments) {
      final Collection<Parameter> resolvedParameters = getParameters(argument.myIndex, subjectFunctions);
      // Only arguments whose resolved parameters are all variadic contribute; mixed types are
      // dropped as well.
      if (ContainerUtil.all(resolvedParameters, p -> p.isVariadic())) {
        final String mappedParam = findMappedParameter(arguments, argument.myIndex);
        PhpType paramTypeGlobal = addParamType(mappedParam).global(project).filterUnknown().filterMixed();
        if (paramTypeGlobal.isEmpty()) {
          noUnresolvedTypesFromArguments = false;
          continue;
        }
        type.add(paramTypeGlobal);
      }
    }
    // False when some variadic argument gave no type, though the types found are still added.
    return noUnresolvedTypesFromArguments;
  }

  private static String findMappedParameter(final Collection<PhpPassedArgument> arguments, int i) {
    // The first argument mapped to position i, or "" when there is none.
    final PhpPassedArgument firstArgument = ContainerUtil.find(arguments, a -> a.myIndex == i);
    return firstArgument != null ? firstArgument.myArgument : "";
  }

  /**
   * Maps each encoded argument to a parameter position. A named argument takes the index of the
   * parameter with that name, or of a trailing variadic parameter, and drops its name; otherwise
   * the argument keeps its call position.
   */
  private static Collection<PhpPassedArgument> convertFromNamedToPositional(List<String> arguments, PhpNamedElement matchedFunction) {
    final List<Parameter> parameters =
      matchedFunction instanceof Function ? Arrays.asList(((Function)matchedFunction).getParameters()) : Collections.emptyList();
    Collection<PhpPassedArgument> passedArguments = new ArrayList<>();
    final Parameter lastParameter = ContainerUtil.getLastItem(parameters);
    final boolean variadic = lastParameter != null && lastParameter.isVariadic();
    for (int i = 0; i < arguments.size(); i++) {
      String argument = arguments.get(i);
      final int namedArgumentSeparator = argument.lastIndexOf(NAMED_ARGUMENT_SEPARATOR);
      if (namedArgumentSeparator >= 0) {
        final String argumentWithoutName = argument.substring(0, namedArgumentSeparator);
        final String name = argument.substring(namedArgumentSeparator + 1);
        int parameterIndex = ContainerUtil.indexOf(parameters, p -> PhpLangUtil.equalsParameterNames(name, p.getName()));
        // An unknown name goes to the variadic last parameter when there is one.
        if (parameterIndex < 0 && variadic) {
          parameterIndex = parameters.size() - 1;
        }
        if (parameterIndex >= 0) {
          passedArguments.add(new PhpPassedArgument(argumentWithoutName, parameterIndex));
          continue;
        }
      }
      // Positional arguments, and named ones with no matching parameter, keep their place in the
      // call.
      passedArguments.add(new PhpPassedArgument(argument, i));
    }
    return passedArguments;
  }

  private static String completeSubject(Project project, final String incompleteSubject) {
    // A signature that might still be a global function or constant is resolved and signed as that
    // function or constant, so it can match map keys.
    if (incompleteSubject.startsWith("#") && PhpPotentialGlobalEntryTP.TYPE_KEY.is(incompleteSubject.charAt(1))) {
      final PhpNamedElement item = ContainerUtil.getFirstItem(PhpIndex.getInstance(project).getBySignature(incompleteSubject));
      if (item instanceof Function) {
        return PhpTypeSignatureKey.getSignature((Function)item);
      }
      else if (item instanceof Constant) {
        return PhpTypeSignatureKey.CONSTANT.sign(item.getFQN());
      }
    }
    return incompleteSubject;
  }

  @NotNull
  private static PhpType addParamType(String mappedParam) {
    PhpType type = new PhpType();
    // Splits an argument encoded by removeNestedMetaCalls back into its union parts.
    StringUtil.split(mappedParam, ESCAPED_TYPES_SEPARATOR).forEach(type::add);
    return type;
  }

  /**
   * Collects the parameter at idx from every function among the elements; duplicates are merged by
   * the set.
   */
  private static Collection<Parameter> getParameters(final int idx, final Collection<? extends PhpNamedElement> functions) {
    Collection<Parameter> parameters = new HashSet<>();
    for (PhpNamedElement element : functions) {
      if (element instanceof Function) {
        ContainerUtil.addIfNotNull(parameters, getParameter(idx, (Function)element));
      }
    }
    return parameters;
  }

  @Nullable
  private static Parameter getParameter(final int idx, final Function element) {
    final Parameter parameter = element.getParameter(idx);
    final Parameter[] parameters = element.getParameters();
    if (parameter != null) {
      return parameter;
    }
    Parameter lastParameter = ArrayUtil.getLastElement(parameters);
    // An index past the end falls back to a variadic last parameter, otherwise null.
    return lastParameter != null && lastParameter.isVariadic() ? lastParameter : parameter;
  }

  private static boolean hasNoOverrides(String subject, Map<String, PhpMetaTypeMappingsTable> methods) {
    // Only method (#M) and function (#F) subjects are checked; other subjects never stop early
    // here.
    if (subject.startsWith("#M")) {
      final String firstType = ContainerUtil.getFirstItem(StringUtil.split(subject, "|"));
      if (firstType != null) {
        final int i = firstType.indexOf(".");
        if (i >= 0) {
          final String methodName = firstType.substring(i);
          if (methods != null && !hasMethodCandidates(methods, methodName)) {
            return true;
          }
        }
      }
    }
    else if (subject.startsWith("#F")) {
      if (methods != null && hasNoFunctionOverride(methods, subject)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Offers mapped keys as completion inside string literals that are call arguments or array
   * indexes.
   */
  static class MyCompletionContributor extends CompletionContributor implements DumbAware {
    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
      final ProcessingContext context = new ProcessingContext();
      final PsiElement position = parameters.getPosition();
      if (parameters.getCompletionType() == CompletionType.BASIC && PlatformPatterns.psiElement().withParent(StringLiteralExpression.class)
        .accepts(position, context)) {
        final PhpMetaTypeMappingsTable metaMappings = getMetaMappings(position);
        final PsiElement expression = PhpPsiUtil.getParentByCondition(position, false, PhpExpression.INSTANCEOF);
        // The index of the argument being typed, or 0 when it can't be found.
        final int parameterIndex = expression != null ? Math.max(PhpWorkaroundUtil.resolveMappedParameterIndex(expression), 0) : 0;
        for (String s : metaMappings.getKeys()) {
          // A key is offered only when it maps to something at this argument position.
          if (!metaMappings.get(s, parameterIndex).isEmpty()) {
            // Shows the key with ESCAPED_SEPARATOR turned back into SEPARATOR, and all its mapped
            // types as the type text.
            result.addElement(LookupElementBuilder.create(s.replace(ESCAPED_SEPARATOR, SEPARATOR))
                                .withTypeText(StringUtil.join(metaMappings.get(s), "|"), true));
          }
        }
      }
      super.fillCompletionVariants(parameters, result);
    }

    @NotNull
    private static PhpMetaTypeMappingsTable getMetaMappings(@NotNull PsiElement position) {
      // Tries an enclosing array index first, then an enclosing call, and gives an empty table
      // otherwise.
      ArrayIndex index = PsiTreeUtil.getStubOrPsiParentOfType(position, ArrayIndex.class);
      if (index != null) {
        final ArrayAccessExpression accessExpression = ObjectUtils.tryCast(index.getParent(), ArrayAccessExpression.class);
        PhpPsiElement value = accessExpression != null ? accessExpression.getValue() : null;
        if (value instanceof PhpReference) {
          final PhpNamedElement target = getTarget(((PhpReference)value).getSignature(), null, 0, position.getProject());
          final PhpMetaTypeMappingsTable map = getTargets(((PhpReference)value).getSignature(), position.getProject(), target);
          final PhpMetaTypeMappingsTable table = ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
          return table;
        }
      }
      final ParameterListOwner parameterListOwner = PsiTreeUtil.getStubOrPsiParentOfType(position, ParameterListOwner.class);
      if (parameterListOwner instanceof FunctionReference) {
        final PhpNamedElement target =
          getTarget(((FunctionReference)parameterListOwner).getSignature(), null, 0, position.getProject());
        final PhpMetaTypeMappingsTable map =
          getTargets(((FunctionReference)parameterListOwner).getSignature(), position.getProject(), target);
        final PhpMetaTypeMappingsTable table = ObjectUtils.notNull(map, PhpMetaTypeMappingsTable.EMPTY);
        return table;
      }
      final PhpMetaTypeMappingsTable table = PhpMetaTypeMappingsTable.EMPTY;
      return table;
    }
  }

  /**
   * An encoded argument value together with the parameter position it is mapped to.
   */
  private static class PhpPassedArgument {
    private final String myArgument;
    private final int myIndex;

    private PhpPassedArgument(String argument, int parameterIndex) {
      myArgument = argument;
      myIndex = parameterIndex;
    }
  }
}
