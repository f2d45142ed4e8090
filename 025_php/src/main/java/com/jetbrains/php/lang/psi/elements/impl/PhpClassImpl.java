/*
 * Implements the PSI element for a PHP class, interface or trait declaration. Most queries read
 * the lightweight green stub when one is loaded and fall back to walking the syntax tree
 * otherwise. The own fields and own methods of a class are computed once and cached on the element
 * through CachedValuesManager, and queries over inherited members walk the hierarchy through
 * PhpClassHierarchyUtils and PhpIndex. Fields merge four sources: declared properties and
 * constants, @property doc tags, promoted constructor parameters, and fake fields built from
 * `$this->name` writes found in the constructor. Method lookup tries the class itself, then its
 * traits, superclasses, interfaces and finally @mixin classes.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.google.common.base.Predicates;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocCommentImpl;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.stubs.PhpClassStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * Backs both parsed declarations (AST constructor) and index-loaded declarations (stub
 * constructor), and also answers deprecation queries from attributes.
 */
public final class PhpClassImpl extends PhpNamedElementImpl<PhpClassStub> implements PhpClass, PhpDeprecationAttributeOwner {

  private static final boolean FIELDS_FROM_CONSTRUCTORS = true;

  /**
   * Container element types whose children are the declared properties and class constants;
   * getOwnFieldsInternal scans only these lists.
   */
  private static final TokenSet FIELDS_TS = TokenSet.create(PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS);

  /**
   * Chooses the base icon. Traits and interfaces are decided from their own flags alone; other
   * classes are checked for a PHPUnit root test class or a class named Exception among their
   * supers, and then final or abstract picks the variant.
   */
  private static final Function<PhpClass, Icon> CLASS_ICON_EVALUATOR = clazz -> {
    if (clazz.isTrait()) {
      return PhpIcons.TRAIT;
    }
    if (clazz.isInterface()) {
      return PhpIcons.INTERFACE;
    }
    // Ref holders let the hierarchy callback set flags that the lambda cannot assign as plain
    // locals.
    Ref<Boolean> isTestClassRef = new Ref<>(false);
    Ref<Boolean> isExceptionClassRef = new Ref<>(false);
    // The hierarchy walk needs the indexes, so in dumb mode or for an invalid element it is
    // skipped and the class gets one of the plain class icons.
    if (clazz.isValid() && !DumbService.getInstance(clazz.getProject()).isDumb()) {
      PhpClassHierarchyUtils.processSuperClasses(clazz, true, true, superClass -> {
        if (PhpUnitUtil.isRootTestClass(superClass)) {
          isTestClassRef.set(true);
        }
        else if (PhpLangUtil.equalsClassNames("Exception", superClass.getNameCS())) {
          isExceptionClassRef.set(true);
        }
        // Returning false ends the walk as soon as either flag is set, so whichever kind of super
        // is reached first decides the icon.
        return !isTestClassRef.get() && !isExceptionClassRef.get();
      });
    }
    // A test class wins over an exception class, and within each kind final is checked before
    // abstract.
    if (isTestClassRef.get()) {
      if (clazz.isFinal()) {
        return PhpIcons.FINAL_TEST_CLASS;
      }
      if (clazz.isAbstract()) {
        return PhpIcons.ABSTRACT_TEST_CLASS;
      }
      return PhpIcons.PHP_TEST_CLASS;
    }
    else if (isExceptionClassRef.get()) {
      if (clazz.isFinal()) {
        return PhpIcons.FINAL_EXCEPTION;
      }
      if (clazz.isAbstract()) {
        return PhpIcons.ABSTRACT_EXCEPTION;
      }
      return PhpIcons.EXCEPTION;
    }
    else if (clazz.isAbstract()) {
      return PhpIcons.ABSTRACT_CLASS;
    }
    else if (clazz.isFinal()) {
      return PhpIcons.FINAL_CLASS;
    }
    return PhpIcons.CLASS;
  };
  /**
   * Wraps the base icon so that PhpIcons.withAttribute can mark classes that carry attributes;
   * getIcon passes this evaluator to the deferred icon.
   */
  @VisibleForTesting
  public static final Function<PhpClass, Icon> CLASS_ATTRIBUTE_ICON_EVALUATOR =
    phpClass -> PhpIcons.withAttribute(phpClass, PhpClassImpl.CLASS_ICON_EVALUATOR.apply(phpClass));

  /**
   * Creates the element over a parsed AST node, so queries fall back to tree walking when no green
   * stub exists.
   */
  public PhpClassImpl(ASTNode node) {
    super(node);
  }

  /**
   * Creates the element from an index stub, so flag and name queries can be answered without
   * parsing the file.
   */
  public PhpClassImpl(PhpClassStub stub) {
    super(stub, PhpStubElementTypes.CLASS);
  }

  public static final TokenSet FIELDS = TokenSet.create(PhpStubElementTypes.CLASS_FIELD, PhpStubElementTypes.CLASS_CONST);

  @Override
  public Collection<Field> getFields() {
    // Keys are the lowercased name paired with the constant flag. A property and a constant named
    // alike stay apart, while names that differ only in case share one entry.
    final Map<Pair<String, Boolean>, Field> allFields = new HashMap<>();
    getFieldsInternal(this, allFields);
    return allFields.values();
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  @Override
  public @Nullable PhpDeprecationInfo getDeprecationInfo() {
    return FunctionImpl.getDeprecationInfoFromAttribute(this);
  }

  /**
   * Visits every field candidate in hierarchy order and keeps at most one per key. A candidate
   * replaces the stored entry only when that entry is missing or came from Object or a trait, and
   * a fake constructor field never replaces anything. Example: if `$x` is stored from trait T, a
   * real `$x` from class B replaces it, but a fake `$x` does not; if `$x` is stored from class B,
   * nothing replaces it.
   */
  private static void getFieldsInternal(@NotNull PhpClass phpClass, @NotNull Map<Pair<String, Boolean>, Field> allFields) {
    PhpClassHierarchyUtils.processFields(phpClass, phpClass, (candidate, subClass, baseClass) -> {
      Field field = (Field)candidate;
      @NonNls String name = field.getName();

      // Nameless fields, for example from incomplete code, are skipped rather than stored under an
      // empty key.
      if (!StringUtil.isEmpty(name)) {
        name = StringUtil.toLowerCase(name);
        final Pair<String, Boolean> key = Pair.create(name, field.isConstant());
        Field current = allFields.get(key);
        final PhpClass currentContainingClass = current == null? null : current.getContainingClass();

        // a fake constructor field never replaces an already collected field
        if ((current == null || !(field instanceof MyRenamableFakePsiElement)) &&
            (currentContainingClass == null || PhpLangUtil.isObject(currentContainingClass) ||
             currentContainingClass.isTrait())) {
          allFields.put(key, field);
        }
      }
      // Returning true keeps the hierarchy walk going, so every candidate is considered.
      return true;
    }, false);
  }

  @Override
  public Field[] getOwnFields() {
    // The values come from the cached own-field map. Duplicate names, such as a doc property next
    // to a real property, all appear in the array.
    final Collection<? extends Field> values = getOwnFieldMap().values();
    return  values.toArray(Field.ARRAY_FACTORY.create(values.size()));
  }

  /**
   * The map is cached on this element and depends only on it, so edits to the class rebuild it
   * while unrelated edits leave it intact.
   */
  private MultiMap<CharSequence, Field> getOwnFieldMap() {
    return CachedValuesManager.<MultiMap<CharSequence, Field>>getCachedValue(this, ()-> new CachedValueProvider.Result<>(getOwnFieldsInternal(), this));
  }

  /**
   * Yields the PhpDocProperty stub child of each doc tag and drops tags without one. An element
   * without a doc comment yields an empty stream.
   */
  private @NotNull Stream<PhpDocProperty> docProperties() {
    PhpDocComment docComment = getDocComment();
    if (docComment == null) {
      return Stream.empty();
    }
    return StreamEx.of(((PhpDocCommentImpl)docComment).getDocTagByClass(PhpDocTag.class))
      .map(tag -> (PhpDocProperty)PsiTreeUtil.getStubChildOfType(tag, PhpDocProperty.class))
      .nonNull();
  }

  private MultiMap<CharSequence, Field> getOwnFieldsInternal() {
    final MultiMap<CharSequence, Field> fields = MultiMap.create();

    // With a green stub present, its flags let the code skip reading the doc comment and the
    // constructor when the stub records no property tags or constructor fields.
    final PhpClassStub stub = getGreenStub();
    if (stub == null || stub.hasPropertyTags()) {
      docProperties().forEach(phpDocProperty -> {
        String phpDocPropertyName = phpDocProperty.getName();
        if (!phpDocPropertyName.isEmpty()) {
          fields.putValue(phpDocPropertyName, phpDocProperty);
        }
      });
    }

    if (stub != null) {
      // Stub path: the field lists are read from the stub children, so no parsing is needed.
      for (PhpClassFieldsList list : stub.getChildrenByType(FIELDS_TS, PhpClassFieldsList.ARRAY_FACTORY)) {
        for (Field field : list.getFields()) {
          fields.putValue(field.getName(), field);
        }
      }
    }
    else {
      // Tree path: each property or constant list is scanned through its direct children, and only
      // Field children are kept.
      for (PsiElement element : findChildrenByType(FIELDS_TS)) {
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
          if (child instanceof Field) {
            fields.putValue(((Field) child).getName(), (Field) child);
          }
        }
      }
    }

    // constructor promoted params
    final Method constructor = getOwnConstructor();
    // Promoted constructor parameters are stored under the parameter name alongside the declared
    // fields. Only the class's own constructor is consulted here.
    if (constructor != null) {
      for (Parameter parameter : constructor.getParameters()) {
        if (parameter instanceof PhpPromotedFieldParameterImpl) {
          fields.putValue(parameter.getName(), (PhpPromotedFieldParameterImpl)parameter);
        }
      }
    }

    // Constructor-assigned fields are added last, and only for names not yet present. Declared
    // fields, doc properties and promoted parameters therefore win over a fake field of the same
    // name.
    if (stub == null || stub.hasConstructorFields()) {
      if (stub != null) {
        // The stub stores each assignment's name, text range, type and dynamic flag, and a fake
        // field is rebuilt from that data without touching the constructor body.
        for (PhpClassStub.PhpConstructorFieldStubData data : stub.getConstructionFieldsStubData()) {
          String name = data.getName();
          if (!fields.containsKey(name)) {
            fields.putValue(name, new MyRenamableFakePsiElement(data.getRange(), this, data.isDynamic(), data.getType(), name));
          }
        }
      }
      else {
        // Without a stub, the constructor's control flow is analysed instead through
        // getDynamicFields.
        for (MyRenamableFakePsiElement field : getDynamicFields(fields)) {
          if (!fields.containsKey(field.getName())) {
            fields.putValue(field.getName(), field);
          }
        }
      }
    }

    return fields;
  }

  @NotNull
  public Collection<MyRenamableFakePsiElement> getDynamicFields(MultiMap<CharSequence, Field> fields) {
    Collection<MyRenamableFakePsiElement> fakeFields = new ArrayList<>();

    MultiMap<String, FieldReference> map = getConstructorAssignmentsPerField(this);

    for (@NonNls String name: map.keySet()) {
      if (!fields.containsKey(name)) {
        // Several writes to the same name collapse into a single fake field built from the first
        // reference in the map.
        FieldReference expression = ContainerUtil.getFirstItem(map.get(name));
        if (expression != null ) {
          fakeFields.add(new MyASTRenamableFakePsiElement(this, expression));
        }
      }
    }

    return fakeFields;
  }

  @Override
  public Collection<Method> getMethods() {
    final Map<String, Method> allMethods = new HashMap<>();
    PhpClassHierarchyUtils.processMethods(this, this, (candidate, subClass, baseClass) -> {
      Method method = (Method)candidate;
      @NonNls String methodName = method.getName();

      if (!StringUtil.isEmpty(methodName)) {
        methodName = StringUtil.toLowerCase(methodName);
        Method current = allMethods.get(methodName);
        final PhpClass currentContainingClass = current == null? null : current.getContainingClass();

        // a concrete method replaces an abstract method collected from a trait
        if (currentContainingClass == null ||
            PhpLangUtil.isObject(currentContainingClass) ||
            (current.isAbstract() && currentContainingClass.isTrait() && !method.isAbstract())){
          allMethods.put(methodName, method);
        }
      }

      return true;
    }, false);

    return allMethods.values();
  }

  @Override
  public Method[] getOwnMethods() {
    // Returns every own method, including all overloads and doc @method entries that share a name.
    return getOwnMethodsMap().values().toArray(Method.EMPTY);
  }

  /**
   * Besides the element itself, the cache depends on the language-level tracker, because the
   * PhpStorm stub methods kept in the result depend on the project's PHP level.
   */
  private @NotNull MultiMap<CharSequence, Method> getOwnMethodsMap() {
    return CachedValuesManager
      .<MultiMap<CharSequence, Method>>getCachedValue(this, () -> new CachedValueProvider.Result<>(
        getOwnMethodsInternal(), this, PhpProjectConfigurationFacade.LANGUAGE_LEVEL_CHANGED_MODIFICATION_TRACKER));
  }

  private @NotNull MultiMap<CharSequence, Method> getOwnMethodsInternal() {
    // The CharSequence map is created with case sensitivity off, so a lookup for `FOO` finds a
    // method declared as `foo`.
    final MultiMap<CharSequence, Method> result = new MultiMap<>(CollectionFactory.createCharSequenceMap(false));

    Method[] normalMethods = getStubOrPsiChildren(PhpStubElementTypes.CLASS_METHOD, Method.ARRAY_FACTORY);
    PhpClassStub stub = getGreenStub();
    final var currentLevel = PhpLanguageLevel.current(getProject());
    for (final Method method : normalMethods) {
      // Only MethodImpl entries are filtered by the project's language level. Other Method
      // implementations are kept as they are.
      if (!(method instanceof MethodImpl) || PhpIndexImpl.suitsPhpStormStubsLanguageLevel((MethodImpl)method, currentLevel)) {
        result.putValue(method.getName(), method);
      }
    }

    // Doc @method entries are added after the real methods. A name can then hold both kinds, and
    // findOwnMethodsByName returns them in this order.
    if (stub == null || stub.hasMethodTags()) {
      PhpDocComment comment = getDocComment();
      if (comment != null) {
        PhpDocMethod[] methods = comment.getMethods();
        if (methods.length > 0) {
          for (Method method : methods) {
            result.putValue(method.getName(), method);
          }
        }
      }
    }

    return result;
  }

  @Override
  public boolean hasMethodTags() {
    final PhpDocComment comment = getDocComment();
    if (comment == null) return false;

    return comment.getMethods().length > 0;
  }

  @Override
  public boolean hasPropertyTags() {
    return docProperties().findAny().isPresent();
  }

  @Override
  public boolean hasConstructorFields() {
    // True when at least one own field is a fake constructor field. That includes the AST-based
    // subclass, since it extends MyRenamableFakePsiElement.
    for (Field ownField : getOwnFieldMap().values()) {
      if (ownField instanceof MyRenamableFakePsiElement) {
        return true;
      }
    }

    return false;
  }

  @Override
  public @Nullable String getSuperName() {
    final String superFQN = getSuperFQN();

    if (superFQN != null) {
      final int i = superFQN.lastIndexOf('\\');
      return i >= 0 ? superFQN.substring(i + 1) : superFQN;
    }
    return null;
  }

  @Override
  public String getSuperFQN() {
    // Interfaces have no superclass here. Their extends list names parent interfaces, and
    // getInterfaceNames reports those.
    if (isInterface()) {
      return null;
    }
    final PhpClassStub stub = getGreenStub();

    if (stub != null) {
      return stub.getSuperclass();
    }

    final ClassReference superRef = getSuperRef();
    return superRef != null ? superRef.getFQN() : null;
  }

  /**
   * Only the first entry of the extends list is used; a class without one gives null.
   */
  private @Nullable ClassReference getSuperRef() {
    final ExtendsList extendsList = getExtendsList();
    return ContainerUtil.getFirstItem(extendsList.getReferenceElements());
  }

  @Override
  public @Nullable PhpClass getSuperClass() {
    // A single candidate is returned directly. With several declarations under the same FQN, the
    // path-proximity ranking of selectBestClasses picks one, and with none the empty selection
    // makes this return null.
    final Collection<PhpClass> classes = getSuperClasses();
    return classes.size() == 1 ? classes.iterator().next() : ContainerUtil.getFirstItem(selectBestClasses(classes, this));
  }

  @Override
  public Collection<PhpClass> getSuperClasses() {
    return PhpClassHierarchyUtils.getSuperClasses(this);
  }

  @Override
  public boolean hasStaticMembers() {
    // Walks the hierarchy one level at a time. The visited set stops cycles, Object is skipped,
    // and each level's superclasses become the next frontier until a class with own static members
    // is found or the frontier is empty.
    Set<PhpClass> visited = new THashSet<>();
    Collection<PhpClass> phpClass = Collections.singleton(this);
    do {
      if (ContainerUtil.exists(phpClass, c -> c.hasOwnStaticMembers())) return true;
      visited.addAll(phpClass);
      phpClass = phpClass.stream()
        .flatMap(c -> c.getSuperClasses().stream())
        .filter(c -> !PhpLangUtil.isObject(c) && !visited.contains(c))
        .collect(Collectors.toSet());
    } while (!phpClass.isEmpty());
    return false;
  }


  /**
   * Scores each candidate by closeness to the origin's file and returns every candidate sharing
   * the top score, so ties give several classes. An origin without a virtual file gives an empty
   * result. Example: for origin `/p/src/A.php`, `/p/src/B.php` scores 7 (the common prefix
   * `/p/src/`) and `/p/vendor/B.php` scores 3, so only the first is returned.
   */
  public static @NotNull Collection<PhpClass> selectBestClasses(Collection<? extends PhpClass> classes, PhpPsiElement origin) {
    String my = getPath(origin);
    if (my == null) return ContainerUtil.emptyList();
    Map<Integer, Collection<PhpClass>> map = StreamEx.of(classes).toMap(
      c -> getProximity(c, origin, my),
      Collections::singleton,
      ContainerUtil::union);
    Optional<Integer> max = map.keySet().stream().max(Comparator.comparingInt(i -> i));
    return max.isPresent() ? map.get(max.get()) : ContainerUtil.emptyList();
  }

  /**
   * A candidate in the same file as the origin gets the maximum score and beats any path match.
   */
  private static int getProximity(PhpClass aClass, PhpPsiElement origin, @NotNull String my) {
      if (aClass.getContainingFile() == origin.getContainingFile()) return Integer.MAX_VALUE;
      String path = getPath(aClass);
      assert path != null;
      return StringUtil.commonPrefixLength(my, path);
  }

  /**
   * Gives null when the element has no containing file or that file has no virtual file;
   * selectBestClasses then returns nothing.
   */
  static @Nullable String getPath(PsiElement e) {
    PsiFile file = e.getContainingFile();
    if (file == null) return null;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return null;
    return virtualFile.getPath();
  }

  @Override
  public @NotNull @NlsSafe String getNamespaceName() {
    final PhpClassStub stub = getGreenStub();

    if (stub != null) {
      return stub.getNamespaceName();
    }

    return super.getNamespaceName();
  }

  @Override
  public String @NotNull [] getInterfaceNames() {
    final PhpClassStub stub = getGreenStub();

    if (stub != null) {
      return stub.getInterfaces();
    }

    // Classes list interfaces in their implements list; interfaces list their parent interfaces in
    // the extends list. References whose FQN is null are dropped.
    final List<ClassReference> referenceElements = !isInterface() ? getImplementsList().getReferenceElements() : getExtendsList().getReferenceElements();
    if (referenceElements.isEmpty()) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }

    return StreamEx.of(referenceElements).map(PhpReference::getFQN).nonNull().toArray(String.class);
  }

  @Override
  public PhpClass[] getImplementedInterfaces() {
    final List<PhpClass> interfaceList = new ArrayList<>();

    PhpIndex phpIndex = PhpIndex.getInstance(getProject());
    for (final String fqn : getInterfaceNames()) {
      interfaceList.addAll(phpIndex.getInterfacesByFQN(fqn));
    }

    return interfaceList.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public boolean hasTraitUses() {
    PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.hasTraitUses();
    return CachedValuesManager.getCachedValue(this, () -> new CachedValueProvider.Result<>(useListTargetReferencesFQNs().isNotEmpty(), this));
  }

  private @NotNull JBIterable<String> useListTargetReferencesFQNs() {
    return useListTargetReferences().map(PhpReference::getFQN).filter(Objects::nonNull);
  }

  @Override
  public String @NotNull [] getTraitNames() {
    final PhpClassStub stub = getGreenStub();

    if (stub != null) {
      return stub.getTraits();
    }

    Set<String> names = CachedValuesManager.getCachedValue(this, () -> {
      Set<String> res = new THashSet<>();
      useListTargetReferencesFQNs().forEach(res::add);
      return new CachedValueProvider.Result<>(res, this);
    });
    return ArrayUtilRt.toStringArray(names);
  }

  /**
   * Collects the target reference of every declaration in the trait use lists and drops
   * declarations without a target.
   */
  public JBIterable<PhpReference> useListTargetReferences() {
    return traitUseLists()
      .flatMap(useList -> JBIterable.of(useList.getDeclarations()))
      .map(use -> use.getTargetReference())
      .filter(Objects::nonNull);
  }

  @Override
  public PhpClass[] getTraits() {
    final List<PhpClass> traits = new ArrayList<>();

    PhpIndex phpIndex = PhpIndex.getInstance(getProject());
    for (final String fqn : getTraitNames()) {
      traits.addAll(phpIndex.getTraitsByFQN(fqn));
    }

    return traits.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public String @NotNull [] getMixinNames() {
    final PhpClassStub stub = getGreenStub();

    if (stub != null) {
      return stub.getMixins();
    }

    return CachedValuesManager.getCachedValue(this, () -> {
      Set<String> names = new THashSet<>();
      final PhpDocComment comment = getDocComment();
      if (comment != null) {
        final PhpDocTag[] mixinTags = comment.getTagElementsByName("@mixin");
        for (PhpDocTag mixinTag : mixinTags) {
          PhpType type = mixinTag.getType();
          names.addAll(type.getTypes());
        }
      }
      return new CachedValueProvider.Result<>(ArrayUtilRt.toStringArray(names), this);
    });
  }

  @Override
  public PhpClass[] getMixins() {
    final List<PhpClass> mixins = new ArrayList<>();

    PhpIndex phpIndex = PhpIndex.getInstance(getProject());
    for (final String fqn : getMixinNames()) {
      // Mixins may name a class, interface or trait, so lookup goes through getAnyByFQN and not a
      // kind-specific index.
      mixins.addAll(phpIndex.getAnyByFQN(fqn));
    }

    return mixins.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public @Nullable Method getConstructor() {
    return getConstructors(this, new THashSet<>()).getAny();
  }

  @Override
  public @Nullable Method getOwnConstructor() {
    return getOwnConstructors(this).getAny();
  }

  /**
   * Returns the first own method with the given name that passes the predicate, in own-map order.
   */
  private @Nullable Method findOwnMethodByName(@Nullable CharSequence name, @NotNull Predicate<? super Method> predicate) {
    return ContainerUtil.find(findOwnMethodsByName(name).getMethods(), predicate::test);
  }

  @Override
  public PhpOverloadedMethods findOwnMethodsByName(@Nullable CharSequence name) {
    // A null name yields no methods instead of querying the map.
    return name != null ? PhpOverloadedMethods.from(getOwnMethodsMap().get(name)) : PhpOverloadedMethods.EMPTY;
  }

  /**
   * Builds a constant reference from the new name only to obtain a correctly lexed name node, then
   * swaps that node into the tree. Nothing happens when there is no name node, as for anonymous
   * classes, or when the name is unchanged.
   */
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    final ASTNode nameNode = getNameNode();
    if (nameNode != null && !name.equals(getName())) {
      ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(getProject(), name);
      ASTNode newNameNode = constantReference.getNameNode();
      assert newNameNode != null;
      nameNode.getTreeParent().replaceChild(nameNode, newNameNode);
    }

    return this;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpClass(this);
  }

  @Override
  public @NotNull Icon getIcon() {
    return IconManager.getInstance().createDeferredIcon(PhpIcons.CLASS, this, PhpClassImpl.CLASS_ATTRIBUTE_ICON_EVALUATOR);
  }

  @Override
  public boolean isAbstract() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) {
      return stub.isAbstract();
    }
    // On the tree path an interface counts as abstract. Otherwise the first child that is not an
    // attribute must be the `abstract` keyword.
    return isInterface() || PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwABSTRACT;
  }

  @Override
  public boolean isFinal() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) {
      return stub.isFinal();
    }
    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwFINAL;
  }

  @Override
  public boolean isAnonymous() {
    // Stub-backed classes never count as anonymous here. On the tree path a class is anonymous
    // only when it is the operand of `new` and has no name node.
    return getStub() == null && getParent() instanceof NewExpression && getNameNode() == null
           && findChildByClass(PsiErrorElement.class) == null; // anonymous class may have missing name identifier and a parsing error in this regard
  }

  @Override
  public boolean isInterface() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) {
      return stub.isInterface();
    }
    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwINTERFACE;
  }

  @Override
  public boolean isTrait() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) {
      return stub.isTrait();
    }
    return PhpClassFieldsListImpl.getFirstChildNodeSkippingAttributes(this).getElementType() == PhpTokenTypes.kwTRAIT;
  }

  @Override
  public JBIterable<PhpTraitUseRule> traitUseRules() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) {
      if (!stub.hasTraitUses()) return JBIterable.empty();
      return JBIterable.of(getStubOrPsiChildren(PhpStubElementTypes.TRAIT_USE_RULE, PhpTraitUseRule.ARRAY_FACTORY));
    }
    else {
      return traitUseLists()
        .flatMap(useList -> PsiTreeUtil.getChildrenOfTypeAsList(useList, PhpTraitUseRule.class));
    }
  }

  public @NotNull JBIterable<PhpUseList> traitUseLists() {
    // Lazily walks only the direct children of the class in source order and keeps the use lists,
    // so use statements outside the class body are not included.
    PsiElement child = getFirstChild();
    JBIterable<PsiElement> iterable = JBIterable.generate(child, element -> element.getNextSibling());
    return iterable
      .filter(PhpUseList.class);
  }

  @Override
  public PhpClass[] getSupers() {
    final List<PhpClass> superClasses = new ArrayList<>(getSuperClasses());
    Collections.addAll(superClasses, getImplementedInterfaces());
    Collections.addAll(superClasses, getTraits());
    return superClasses.toArray(PhpClass.EMPTY_ARRAY);
  }

  @Override
  public boolean hasOwnStaticMembers() {
    final PhpClassStub stub = getGreenStub();
    if (stub != null) return stub.hasOwnStaticMembers();

    for (Method m : getOwnMethods()) {
      if (m.isStatic()) return true;
    }

    for (Field f : getOwnFieldMap().values()) {
      //noinspection ConstantConditions
      if (f.getModifier().isStatic()) return true;
    }
    return false;
  }

  @Override
  public @NotNull PhpModifier getModifier() {
    if (isAbstract()) {
      return PhpModifier.PUBLIC_ABSTRACT_DYNAMIC;
    }
    else if (isFinal()) {
      return PhpModifier.PUBLIC_FINAL_DYNAMIC;
    }
    return PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC;
  }


  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getClassPresentation(this);
  }

  @Override
  public void processDocs(Processor<PhpDocComment> processor) {
    PhpClassHierarchyUtils.processSuperClasses(
      this,
      true,
      false,
      superClass -> !processor.process(superClass.getDocComment())
    );
  }

  @Override
  public @NotNull ExtendsList getExtendsList() {
    return (ExtendsList)findChildByClass(ExtendsList.class);
  }

  @Override
  public @NotNull ImplementsList getImplementsList() {
    return (ImplementsList)findChildByClass(ImplementsList.class);
  }

  @Override
  public @NotNull PhpType getType() {
    if (isAnonymous()) {
      final PhpType type = new PhpType().add("__anonymous@" + getTextOffset());
      type.add(getSuperFQN());
      for (String s : getInterfaceNames()) {
        type.add(s);
      }
      if (findOwnMethodByName("__invoke") != null) {
        type.add(PhpType.CALLABLE);
      }
      return type.createImmutableType();
    }

    String fqn = getFQN();
    return new PhpType().add(fqn).createImmutableType();
  }

  @Override
  public String toString() {
    return "PhpClass: " + getName();
  }

  /**
   * A write through `$this` or `parent` makes the fake field dynamic; other receivers, such as
   * `self`, make it static in getModifier.
   */
  private static boolean isDynamicReference(@NotNull FieldReference ref) {
    PhpExpression classReference = ref.getClassReference();

    return classReference != null &&
           ("$this".equals(classReference.getText()) || "parent".equals(classReference.getText()));
  }

  @Override
  public @Nullable Method findOwnMethodByName(@Nullable CharSequence name) {
    return findOwnMethodByName(name, Predicates.alwaysTrue());
  }

  @Override
  public @Nullable Method findMethodByName(@Nullable CharSequence name) {
    return PhpClassImpl.findMethodsByName(this, name, new HashSet<>()).getAny();
  }

  @Override
  public @NotNull Collection<Method> findMethodsByName(@Nullable CharSequence name) {
    return PhpClassImpl.findMethodsByName(this, name, new HashSet<>()).getMethods();
  }

  @ApiStatus.Internal
  public static @NotNull PhpOverloadedMethods getConstructors(PhpClass aClass, Set<PhpClass> visited) {
    for (; aClass != null && !PhpLangUtil.isObject(aClass); aClass = aClass.getSuperClass()) {
      if (aClass.isInterface()) {
        return PhpOverloadedMethods.EMPTY;
      }
      if (!visited.add(aClass)) {
        return PhpOverloadedMethods.EMPTY;
      }

      PhpOverloadedMethods own = getOwnConstructors(aClass);
      if (!own.isEmpty()) {
        return own;
      }

      for (PhpClass trait : aClass.getTraits()) {
        PhpOverloadedMethods constructors = PhpClassImpl.getConstructors(trait, visited);
        if (!constructors.isEmpty()) {
          return constructors;
        }
      }
    }
    return PhpOverloadedMethods.EMPTY;
  }

  private static final Predicate<Method> NOT_DOC_METHOD = t -> !(t instanceof PhpDocMethod);

  public static @NotNull PhpOverloadedMethods getOwnConstructors(PhpClass aClass) {
    if (aClass.isInterface()) {
      return PhpOverloadedMethods.EMPTY;
    }

    PhpOverloadedMethods c = aClass.findOwnMethodsByName("__construct").filter(NOT_DOC_METHOD);
    // Old-style constructors named after the class are honoured only for classes in the global
    // namespace, matching PHP's rule that namespaced classes ignore them.
    if (c.isEmpty() && "\\".equals(aClass.getNamespaceName())) {
      return aClass.findOwnMethodsByName(aClass.getName()).filter(NOT_DOC_METHOD);
    }

    return c;
  }

  @ApiStatus.Internal
  public static @NotNull PhpOverloadedMethods findMethodsByName(final @Nullable PhpClass aClass, final @Nullable CharSequence name,
                                                                Collection<PhpClass> visited) {
    if (aClass == null || name == null || !visited.add(aClass)) {
      return PhpOverloadedMethods.EMPTY;
    }

    PhpOverloadedMethods ownMethods = aClass.findOwnMethodsByName(name);
    if (!ownMethods.isEmpty()) {
      return ownMethods;
    }

    final PhpOverloadedMethods methodsFromTrait = findMethodInTraits(aClass, name, visited);
    if (!methodsFromTrait.isEmpty()) {
      return methodsFromTrait;
    }

    final PhpOverloadedMethods methodFromSuperClass = findMethodInSuperClass(aClass, name, visited);
    if (!methodFromSuperClass.isEmpty()) {
      return methodFromSuperClass;
    }

    final PhpOverloadedMethods methodFromInterface = findMethodInInterfaces(aClass, name, visited);
    if (!methodFromInterface.isEmpty()) {
      return methodFromInterface;
    }

    return PhpOverloadedMethods.fromMethods(findMethodInClasses(Arrays.stream(aClass.getMixins()), name, visited).values());
  }

  /**
   * Gathers matches from all given classes and sorts their classes with COMPARATOR. When the first
   * two sorted classes are ordered by inheritance, only the first one's methods are kept;
   * otherwise all matches are returned.
   */
  private static @NotNull Map<PhpClass, PhpOverloadedMethods> findMethodInClasses(Stream<PhpClass> classes,
                                                                                  @NotNull CharSequence methodName,
                                                                                  Collection<PhpClass> visited) {
    Map<PhpClass, PhpOverloadedMethods> methodsInClasses = methodsInClasses(classes, methodName, visited);

    List<PhpClass> sortedClasses = methodsInClasses.entrySet().stream()
      .sorted(Map.Entry.comparingByKey(COMPARATOR))
      .map(Map.Entry::getKey)
      .collect(Collectors.toList());

    if (sortedClasses.size() > 1 &&
        COMPARATOR.compare(sortedClasses.get(0), sortedClasses.get(1)) != 0
    ) {
      return Map.of(sortedClasses.get(0), methodsInClasses.get(sortedClasses.get(0)));
    }

    return methodsInClasses;
  }

  private static @NotNull Map<PhpClass, PhpOverloadedMethods> methodsInClasses(@NotNull Stream<PhpClass> classes,
                                                                               @NotNull CharSequence methodName,
                                                                               Collection<PhpClass> visited) {
    // Searches each class recursively with the shared visited set, removes repeated methods
    // through a set, and groups the rest by containing class. Two methods from the same class are
    // merged into one overloaded entry.
    Set<Method> methods = StreamEx.of(classes).flatMap(c -> findMethodsByName(c, methodName, visited).getMethods().stream())
      .collect(Collectors.toSet());

    return StreamEx.of(methods)
      .mapToEntry(PhpClassMember::getContainingClass, m -> PhpOverloadedMethods.from(Collections.singleton(m)))
      .toMap((o1, o2) -> PhpOverloadedMethods.fromMethods(Set.of(o1, o2)));
  }

  /**
   * Orders two classes by inheritance when PhpType.findSuper relates their FQNs through the index.
   * The same object, equal class names, or unrelated classes compare as 0.
   */
  private static final Comparator<PhpClass> COMPARATOR = (o1, o2) -> {
    if (o1 != o2 && !PhpLangUtil.equalsClassNames(o1.getFQN(), o2.getFQN())) {
      PhpIndex index = PhpIndex.getInstance(o1.getProject());
      if (PhpType.findSuper(o2.getFQN(), o1.getFQN(), index)) {
        return -1;
      }
      else if (PhpType.findSuper(o1.getFQN(), o2.getFQN(), index)) {
        return 1;
      }
      return 0;
    }
    return 0;
  };

  /**
   * One class holding the method returns its methods directly. Several unrelated classes, such as
   * duplicate superclass declarations, are narrowed by file proximity, and the methods of every
   * top-scoring class are merged.
   */
  private static @NotNull PhpOverloadedMethods findMethodInSuperClass(@NotNull PhpClass aClass, @NotNull CharSequence name, Collection<PhpClass> visited) {
    Map<PhpClass, PhpOverloadedMethods> methodsFromSuperClass = findMethodInClasses(PhpClassHierarchyUtils.getSuperClasses(aClass)
                                                                                      .stream(), name, visited);

    if (methodsFromSuperClass.size() == 1) {
      return ContainerUtil.getFirstItem(methodsFromSuperClass.values());
    }
    else if (methodsFromSuperClass.size() > 1) {
      PhpOverloadedMethods methodsFromBestClass = chooseMethodFromBestClass(aClass, methodsFromSuperClass);
      if (!methodsFromBestClass.isEmpty()) {
        return methodsFromBestClass;
      }
    }
    return PhpOverloadedMethods.EMPTY;
  }

  private static @NotNull PhpOverloadedMethods chooseMethodFromBestClass(@NotNull PhpClass aClass,
                                                                         Map<PhpClass, PhpOverloadedMethods> methodsFromSuperClass) {
    Collection<PhpClass> bestClasses = selectBestClasses(methodsFromSuperClass.keySet(), aClass);
    return PhpOverloadedMethods.fromMethods(ContainerUtil.map(bestClasses, methodsFromSuperClass::get));
  }

  /**
   * Interface names are resolved through the index, so all declarations of one FQN take part in
   * the search.
   */
  private static @NotNull PhpOverloadedMethods findMethodInInterfaces(@NotNull PhpClass aClass, @NotNull CharSequence name, Collection<PhpClass> visited) {
    PhpIndex index = PhpIndex.getInstance(aClass.getProject());
    Stream<PhpClass> interfaces = Arrays.stream(aClass.getInterfaceNames())
      .flatMap(interfaceName -> index.getInterfacesByFQN(interfaceName).stream());

    return PhpOverloadedMethods.fromMethods(findMethodInClasses(interfaces, name, visited).values());
  }

  /**
   * Methods named in trait use rules are checked first, and the first valid one whose name matches
   * case-insensitively is returned alone. Only then are the traits' own hierarchies searched, one
   * trait at a time.
   */
  private static @NotNull PhpOverloadedMethods findMethodInTraits(PhpClass aClass, CharSequence methodName, Collection<PhpClass> visited) {
    for (PhpTraitUseRule rule : aClass.traitUseRules()) {
      for (Method method : rule.getMethods()) {
        if (method.isValid() && PhpLangUtil.equalsMethodNames(method.getName(), methodName)) {
          return PhpOverloadedMethods.from(Collections.singleton(method));
        }
      }
    }

    for (PhpClass trait : aClass.getTraits()) {
      PhpOverloadedMethods methods = PhpClassImpl.findMethodsByName(trait, methodName, visited);
      if (!methods.isEmpty()) {
        return methods;
      }
    }
    return PhpOverloadedMethods.EMPTY;
  }

  @Override
  public @Nullable Field findOwnFieldByName(@Nullable CharSequence name, boolean findConstant) {
    Collection<Field> fields = getOwnFieldMap().get(name);
    for (Field field : fields) {
      if (field.isConstant() == findConstant) {
        return field;
      }
    }

    return null;
  }

  @Override
  public @Nullable Field findFieldByName(@Nullable CharSequence name, boolean findConstant) {
    if (name == null) return null;
    final Ref<Field> result = new Ref<>();
    PhpClassHierarchyUtils.processSupers(this, true, true, superClass -> {
      Field found = superClass.findOwnFieldByName(name, findConstant);
      if (found != null) result.set(found);
      return result.isNull() || result.get() instanceof MyRenamableFakePsiElement;
    });

    return result.get();
  }

  /**
   * Rules: an element inside an anonymous class's constructor argument list belongs to the class
   * around that anonymous class. `$this` inside a static method has no containing class. Otherwise
   * the enclosing method's class or the nearest enclosing class is used, and the parent search
   * stops at a namespace.
   */
  public static @Nullable PhpClass getContainingClass(@NotNull PhpPsiElement point) {
    if (point instanceof PhpClass) {
      return (PhpClass) point;
    }

    PhpClass outerClass = getOuterClass(point);

    if (outerClass != null && outerClass.isAnonymous()) {
      return PsiTreeUtil.isAncestor(PhpPsiUtil.getChildByCondition(outerClass, ParameterList.INSTANCEOF), point, false) ? getOuterClass(outerClass) : outerClass;
    }

    Method method = PhpPsiUtil.getParentByCondition(point, true, Method.INSTANCEOF, PhpNamespace.INSTANCEOF);

    if (method != null) {
      if (point instanceof Variable && "this".equalsIgnoreCase(point.getName()) && method.isStatic()) {
        return null;
      }

      return method.getContainingClass();
    }

    return outerClass;
  }

  private static @Nullable PhpClass getOuterClass(@NotNull PhpPsiElement point) {
    return PhpPsiUtil.getParentByCondition(point, true, PhpClass.INSTANCEOF, PhpNamespace.INSTANCEOF);
  }

  @Override
  public @NotNull String getPresentableFQN() {
    final String fqn = getFQN();
    return PhpLangUtil.toPresentableFQN(fqn);
  }

  public static @NotNull MultiMap<String, FieldReference> getConstructorAssignmentsPerField(@NotNull PhpClass phpClass) {
    // CachedValuesManager keys the cached value by provider class, so constructor and PHPUnit
    // setup assignments are cached separately on the same class.
    return getAssignmentsPerField(phpClass, new FieldsAssignmentsInMethodsCachedValueProvider(phpClass));
  }

  private static MultiMap<String, FieldReference> getAssignmentsPerField(@NotNull PhpClass phpClass, final FieldsAssignmentsInMethodsCachedValueProvider provider) {
    return CachedValuesManager.getCachedValue(phpClass, provider);
  }

  /**
   * Converts each recorded field reference into its enclosing assignment. The provider records a
   * reference only when such an assignment exists, so the mapped values are not null.
   */
  public static @NotNull MultiMap<String, AssignmentExpression> getPhpUnitSetUpAssignmentsPerField(@NotNull PhpClass phpClass) {
    MultiMap<String, FieldReference> fields = getAssignmentsPerField(phpClass, new PhpUnitFieldsAssignmentsInMethodsCachedValueProvider(phpClass));
    final MultiMap<String, AssignmentExpression> res = new MultiMap<>();
    for (Map.Entry<String, Collection<FieldReference>> e: fields.entrySet()) {
      res.put(e.getKey(), ContainerUtil.map(e.getValue(), ref -> PhpPsiUtil.getParentByCondition(ref, AssignmentExpression.INSTANCEOF)));
    }

    return res;
  }

  /**
   * Collects assignments from the class's own `setUp` and `setUpBeforeClass` methods instead of
   * the constructor.
   */
  private static class PhpUnitFieldsAssignmentsInMethodsCachedValueProvider extends FieldsAssignmentsInMethodsCachedValueProvider {

    PhpUnitFieldsAssignmentsInMethodsCachedValueProvider(PhpClass aClass) {
      super(aClass);
    }

    @Override
    protected Collection<Method> getMethods() {
      Collection<Method> res = new SmartList<>();
      ContainerUtil.addIfNotNull(res, myClass.findOwnMethodByName("setUp"));
      ContainerUtil.addIfNotNull(res, myClass.findOwnMethodByName("setUpBeforeClass"));
      return res;
    }
  }

  /**
   * Finds writes to `$this->name` or `self::name` in the chosen methods by walking control-flow
   * predecessors back from the exit point, and maps each name to its write references.
   */
  private static class FieldsAssignmentsInMethodsCachedValueProvider implements CachedValueProvider<MultiMap<String, FieldReference>> {
    protected final PhpClass myClass;

    FieldsAssignmentsInMethodsCachedValueProvider(PhpClass aClass) {
      myClass = aClass;
    }

    @Override
    public @NotNull Result<MultiMap<String, FieldReference>> compute() {
      final MultiMap<String, FieldReference> accessMap = new MultiMap<>();

      final MultiMap<String, PhpAccessInstruction> instructionsMap = new MultiMap<>();
      // A null method is skipped, and a method with an empty control flow contributes nothing.
      for (Method method : getMethods()) {
        if (method != null) {
          PhpControlFlow flow = method.getControlFlow();
          int numberOfInstructions = flow.getInstructions().length;
          if (numberOfInstructions == 0) {
            continue;
          }
          PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(flow.getExitPoint(), false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessFieldInObjectContextInstruction(PhpAccessFieldInObjectContextInstruction instruction) {
              return processFieldAccessInstruction(instruction);
            }

            @Override
            public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
              return processFieldAccessInstruction(instruction);
            }

            private boolean processFieldAccessInstruction(PhpAccessInstruction instruction) {
              final FieldReference reference = ObjectUtils.tryCast(instruction.getAnchor(), FieldReference.class);
              if (reference == null) {
                return true;
              }
              final AssignmentExpression expr = PhpPsiUtil.getParentByCondition(reference, AssignmentExpression.INSTANCEOF);
              // Only write accesses that sit inside an assignment expression are considered; reads
              // and other writes are ignored.
              if (expr != null && instruction.getAccess().isWrite()) {
                try {
                  PhpExpression classReference = reference.getClassReference();

                  if (classReference != null && ("$this".equals(classReference.getText()) || "self".equals(classReference.getText())) && reference.getNameNode() != null) {

                    @NonNls String name = reference.getName();

                    // For flows under 1000 instructions, a write is skipped when
                    // PhpControlFlowUtil.isPredecessor links it to a write already recorded for
                    // the same name. In larger flows that check is skipped and every matching
                    // write is recorded.
                    if (numberOfInstructions < 1000) {

                      for (PhpAccessInstruction alreadyProcessedSuccessor : instructionsMap.get(name)) {
                        if (PhpControlFlowUtil.isPredecessor(alreadyProcessedSuccessor, instruction)) {
                          return true;
                        }
                      }
                    }

                    // Empty names are not stored, though their instructions were still checked
                    // above.
                    if (StringUtil.isNotEmpty(name)) {
                      accessMap.putValue(name, reference);

                      instructionsMap.putValue(name, instruction);
                    }
                  }
                  return true;
                }
                catch (ProcessCanceledException e) {
                  throw e;
                }
                catch (Exception e) {
                  throw new RuntimeException("expr = " + expr.getText() + " for " + myClass.getText(), e);
                }
              }
              return true;
            }
          });
        }
      }

      // The result depends only on the class element, so any edit inside it recomputes the
      // assignments.
      return new Result<>(accessMap, myClass);
    }

    protected Collection<Method> getMethods() {
      final Method constructor = myClass.getOwnConstructor();
      return constructor != null ? Collections.singleton(constructor) : Collections.emptyList();
    }
  }

  /**
   * A synthetic field for a property that exists only because it is assigned in the constructor.
   * It keeps the text range of that assignment's field reference, and tree navigation relocates
   * the reference by that range on demand.
   */
  public static class MyRenamableFakePsiElement extends RenameableFakePsiElement implements Field {
    private final TextRange myRange;
    protected final PhpType myType;
    protected final boolean myDynamic;
    protected final String myName;

    protected MyRenamableFakePsiElement(TextRange range, PhpClass containingClass, boolean dynamic, @NotNull PhpType type, String name) {
      super(containingClass);
      myRange = range;
      myType = type;
      myDynamic = dynamic;
      myName = name;
    }

    @Override
    public boolean isValid() {
      // Valid only while the owning class and this element are both valid; super.getParent() is
      // the class passed to the constructor.
      return super.getParent().isValid() && super.isValid();
    }

    /**
     * Climbs from the leaf at the range start until an element spans exactly the stored range.
     * Example: for range 40 to 52, the leaf `$this` at 40 climbs to the FieldReference spanning 40
     * to 52. If the text has shifted and nothing matches, null is returned.
     */
    private @Nullable FieldReference findFieldReference() {
      PsiElement elementAt = getContainingFile().findElementAt(myRange.getStartOffset());
      while (elementAt != null && !elementAt.getTextRange().equals(myRange)) {
        elementAt = elementAt.getParent();
      }
      return ObjectUtils.tryCast(elementAt, FieldReference.class);
    }

    @Override
    public String getTypeName() {
      return PhpBundle.message("constructor.field");
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public @NotNull String getFQN() {
      // Joins the class FQN and the field name with `->`, for example `\A\Foo->bar`.
      return getContainingClass().getFQN() + "->" + getName();
    }

    @Override
    public @NotNull String getNamespaceName() {
      return getContainingClass().getNamespaceName();
    }

    @Override
    public boolean isDeprecated() {
      return false;
    }

    @Override
    public boolean isInternal() {
      return false;
    }

    @Override
    public PsiElement getParent() {
      // The tree parent is the located field reference, not the class; getContainingClass reads
      // super.getParent() to reach the class.
      return findFieldReference();
    }

    @Override
    public ASTNode getNameNode() {
      FieldReference ref = findFieldReference();
      return ref != null ? ref.getNameNode() : null;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @Nullable TextRange getTextRange() {
      return myRange;
    }

    @Override
    public @NotNull CharSequence getNameCS() {
      return getName();
    }

    @Override
    public PhpDocComment getDocComment() {
      return null;
    }

    @Override
    public void processDocs(Processor<PhpDocComment> processor) {
      PhpClassHierarchyUtils.processSuperMembers(this, (method, subClass, baseClass) -> !processor.process(method.getDocComment()));
    }

    @Override
    public @NotNull PhpModifier getModifier() {
      // Dynamic fields come from `$this` or `parent` writes and get an instance modifier; others
      // get a static one.
      return myDynamic ? PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC : PhpModifier.PUBLIC_IMPLEMENTED_STATIC;
    }

    @Override
    public @NotNull PhpClass getContainingClass() {
      // Uses super.getParent() because getParent is overridden to return the field reference.
      return (PhpClass)super.getParent();
    }

    @Override
    public boolean isConstant() {
      return false;
    }

    @Override
    public PsiElement getDefaultValue() {
      return null;
    }

    @Override
    public String getDefaultValuePresentation() {
      return null;
    }

    @Override
    public @Nullable PhpClassFieldsList getParentList() {
      return null;
    }

    public boolean isWriteAccess() {
      // Reports write access because every fake field stands for an assignment target.
      return true;
    }

    @Override
    public PhpPsiElement getFirstPsiChild() {
      return null;
    }

    @Override
    public PhpPsiElement getNextPsiSibling() {
      return null;
    }

    @Override
    public PhpPsiElement getPrevPsiSibling() {
      return null;
    }

    @Override
    public @NotNull PhpType getType() {
      return myType;
    }

    @Override
    public PsiElement getNameIdentifier() {
      return null;
    }

    @Override
    public String toString() {
      return "FakeConstructorField " + getName();
    }

    @Override
    public @Nullable PhpFieldType getTypeDeclaration() {
      return null;
    }

    @NotNull
    @Override
    public Collection<@NotNull PhpAttribute> getAttributes() {
      return ContainerUtil.emptyList();
    }

    @Override
    public @NotNull PsiElement getNavigationElement() {
      // Navigation jumps to the assignment's field reference, which findFieldReference locates by
      // range.
      return findFieldReference();
    }

    public boolean isDynamic() {
      return myDynamic;
    }
  }

  /**
   * Builds a fake field directly from a live field reference: its range, its dynamic flag from the
   * receiver text, its inferred type and its name. getDynamicFields uses it on the tree path.
   */
  public static class MyASTRenamableFakePsiElement extends MyRenamableFakePsiElement {
    public MyASTRenamableFakePsiElement(PhpClass containingClass, @NotNull FieldReference ref) {
      super(ref.getTextRange(), containingClass, isDynamicReference(ref), getType(ref), ref.getName());
    }

    /**
     * Infers the field type from the reference expression with PhpTypeAnalyserVisitor.
     */
    private static @NotNull PhpType getType(@NotNull FieldReference ref) {
      PhpTypeAnalyserVisitor visitor = new PhpTypeAnalyserVisitor();
      visitor.addTypeFromExpression(ref);

      return visitor.getType();
    }
  }
}
