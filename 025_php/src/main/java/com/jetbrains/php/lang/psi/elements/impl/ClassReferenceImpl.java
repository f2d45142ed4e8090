/*
 * Resolves PHP class references (plain names, self, static, parent, and variables holding class
 * names) to classes, interfaces, traits, use statements, namespaces or constructors, and computes
 * their types and signatures. Local resolution looks only at the containing file's top-level
 * definitions, while global resolution adds the class index and maps self, static and parent to
 * the enclosing class. For a variable reference, the type comes from walking the control flow
 * backwards from the variable to the assignments that reach it. Those assignments may be string
 * literals, ::class constants, other expressions or parameter types, and any path that cannot be
 * pinned down adds a mixed type.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI element for a class name in code or doc types, which also handles rename, rebinding and
 * constructor matching for new expressions and attributes.
 */
public class ClassReferenceImpl extends PhpReferenceImpl implements ClassReference {

  /**
   * Token types that can carry the reference's name (an identifier, a variable, the static keyword
   * or the array keyword); getNameNode takes the first child of any of these.
   */
  private static final TokenSet NN = TokenSet.create(PhpTokenTypes.IDENTIFIER, PhpTokenTypes.VARIABLE, PhpTokenTypes.kwSTATIC, PhpTokenTypes.kwARRAY);

  public ClassReferenceImpl(ASTNode node) {
    super(node);
  }

  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpClassReference(this);
  }

  @Override
  @NotNull
  public String getSignature() {
    // Local FQN, so a name imported by a use statement already maps to its target here.
    String className = getFQN();
    // A special name is bound to the containing class: parent gives its superclass FQN (the
    // literal "0" when that class is a trait), and any other special name gives the class's own
    // FQN. With no containing class the signed name is empty.
    if (PhpLangUtil.isClassNameSpecial(className)) {
      PhpClass phpClass = PhpClassImpl.getContainingClass(this);
      className = phpClass != null ? "parent".equalsIgnoreCase(className) ? phpClass.isTrait() ? "0" : phpClass.getSuperFQN() : phpClass.getFQN() : "";
    }

    return PhpTypeSignatureKey.CLASS.sign(className);
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    final String name = getName();
    final String namespaceName = getNamespaceName();
    // Delegates with newToClassOnly false, so a reference under new or an attribute may resolve to
    // constructors rather than the class.
    Collection<? extends PsiElement> result = resolveGlobal(this, name, namespaceName, false);
    return (Collection<? extends PhpNamedElement>)result;
  }

  /**
   * Works on name and namespaceName, which the self/static/parent handling and use statements may
   * rewrite before the index lookup; newToClassOnly true keeps classes even where constructors
   * would otherwise be returned.
   */
  public static Collection<? extends PhpNamedElement> resolveGlobal(final PhpReference e, String name, String namespaceName, boolean newToClassOnly) {
    Set<PhpNamedElement> result = new THashSet<>();
    PhpIndex phpIndex = PhpIndex.getInstance(e.getProject());

    if (StringUtil.isEmpty(name)) return Collections.emptySet();

    Collection<PhpClass> classes = new ArrayList<>();

    // Inside a plain function, self, static and parent are not tied to any class, so they fall
    // through to the ordinary name lookup.
    boolean foreign = isInForeignFunction(e);
    // self and static are matched case-sensitively here, unlike parent below.
    if (!foreign && ("self".equals(name) || "static".equals(name))) {
      PhpClass phpClass = PsiTreeUtil.getParentOfType(e, PhpClass.class);

      if (phpClass != null) {
        classes.add(phpClass);

        // For static, or for self inside a trait, every subclass or every class using the trait is
        // also a candidate, so the result may hold many classes.
        if ("static".equals(name) || phpClass.isTrait()) {
          Collection<PhpClass> subclasses = phpClass.isTrait() ? phpIndex.getTraitUsages(phpClass) : phpIndex.getAllSubclasses(phpClass.getFQN());
          classes.addAll(subclasses);
        }
      }
    }
    else if (!foreign && "parent".equalsIgnoreCase(name)) {
      PhpClass phpClass = PsiTreeUtil.getParentOfType(e, PhpClass.class);

      if (phpClass != null) {
        // For a trait, parent candidates go straight into result, and that non-empty result stops
        // the index lookup further down.
        if (phpClass.isTrait()) {
          Collection<PhpClass> traitUsagesByName = phpIndex.getNestedTraitUsages(phpClass, null);
          result.addAll(traitUsagesByName);
        }
        else if (phpClass.getSuperFQN() != null) {
          // Only the first superclass is used; redirecting name and namespace to it lets the index
          // lookup below find it by FQN.
          PhpClass superClass = ContainerUtil.getFirstItem(phpClass.getSuperClasses());

          if (superClass != null) {
            name = superClass.getName();
            namespaceName = superClass.getNamespaceName();
          }
        }
      }
    }

    PsiElement parent = e.getParent();

    // Local matches in the file: a use statement redirects the lookup to its target name, while a
    // class found in the file is taken as it is.
    Set<? extends PhpNamedElement> locals = resolveLocal(e, name, namespaceName);
    for (PhpNamedElement local : locals) {
      if (local instanceof PhpUse) {
        PhpReference reference = ((PhpUse)local).getTargetReference();
        if (reference != null) {
          name = reference.getName();
          namespaceName = reference.getNamespaceName();
        }
      }
      else if (local instanceof PhpClass) {
        classes.add((PhpClass)local);
      }
    }


    // The index is queried only when nothing has been found so far. Interfaces and traits go
    // straight into result, but classes go through the constructor step below.
    if (result.isEmpty() && classes.isEmpty() && name != null) {
      final String fqn = PhpLangUtil.toFQN(PhpLangUtil.concat(namespaceName, name));
      result.addAll(phpIndex.getInterfacesByFQN(fqn));
      result.addAll(phpIndex.getTraitsByFQN(fqn));
      classes = phpIndex.getClassesByFQN(fqn);

      // In a type declaration or doc type, the name object is resolved to a helper class from the
      // index instead of a user class.
      if ((parent instanceof PhpTypeDeclaration || e instanceof PhpDocType) && "\\object".equalsIgnoreCase(fqn) && !
        PhpLangUtil.isSpecialPrimitiveType(fqn, e.getProject())) {
        classes = PhpIndex.getInstance(e.getProject()).getClassesByFQN("\\___PHPSTORM_HELPERS\\object");
      }
    }

    Set<PhpNamedElement> filteredResult = new THashSet<>();
    for (final PhpClass klass : classes) {
      // Under new or an attribute, each class that has constructors contributes the overload
      // chosen by the call's arguments; the parent is then the new expression or attribute, used
      // as the argument list owner.
      PhpClass.PhpOverloadedMethods constructors = !newToClassOnly && shouldResolveToConstructor(e) ? PhpClassImpl.getConstructors(klass, new HashSet<>()) : PhpClass.PhpOverloadedMethods.EMPTY;
      if (!constructors.isEmpty()) {
        result.addAll(MethodReferenceImpl.chooseOverloadedMethods((ParameterListOwner)parent, constructors));
      }
      else {
        result.add(klass);
      }
    }

    // The extended resolve helper filters the combined candidates. In a non-trait use statement
    // the same name is also looked up as a namespace, so use \Foo\Bar can point at either a class
    // or a namespace.
    filteredResult.addAll(PhpReferenceImpl.extendedResolve2(e, result));
    if (parent instanceof PhpUse && !((PhpUse)parent).isTraitImport()) {
      filteredResult.addAll(PhpReferenceImpl.extendedResolve2(e, phpIndex.getNamespacesByName(e.getNamespaceName() + e.getName())));
    }

    return filteredResult;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    // Only the file's own top-level definitions are used; absolute names give nothing here.
    Collection<? extends PhpNamedElement> collection = resolveLocal(this);
    return (Collection<? extends PhpNamedElement>)collection;
  }

  @Override
  @NotNull
  public PhpType resolveLocalType() {
    String text = getText();
    // A primitive name used in a type declaration, such as int in a parameter type, is its own
    // type with no class lookup.
    if (isPrimitiveTypeDeclaration(this, text)) {
      PhpType type = new PhpType().add(text);
      return type;
    }

    PhpType type = new PhpType();

    boolean insidePlainFunction = isInForeignFunction(this);
    if (!insidePlainFunction) {
      PhpClass phpClass = PhpClassImpl.getContainingClass(this);
      if (phpClass != null) {
        // parent takes the superclass FQN; self and static are signed so that later type
        // evaluation knows which class they came from.
        if (PhpLangUtil.isParentReference(this)) {
          type.add(phpClass.getSuperFQN());
        }
        else if (PhpLangUtil.isSelfReference(this)) {
          // The concrete class type is used for a non-trait class that is anonymous or sits under
          // new; otherwise self becomes a SELF_CLASS signature. For new self inside a named class,
          // for example, the class type is used.
          if (phpClass.isTrait() || !phpClass.isAnonymous() && !(getParent() instanceof NewExpression)) {
            type.add(PhpTypeSignatureKey.SELF_CLASS.sign(phpClass.getFQN()));
          }
          else {
            type.add(phpClass.getType());
          }
        }
        else if (PhpLangUtil.isStaticReference(this)) {
          // static in an anonymous class has no subclasses to vary over, so it uses the class type
          // itself; in a named class it gets a POLYMORPHIC_CLASS signature.
          if (phpClass.isAnonymous()) {
            type.add(phpClass.getType());
          }
          else {
            type.add(PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(phpClass.getFQN()));
          }
        }
      }
    }

    // A reference such as new $cls or $cls::X is typed by the class names the variable may hold,
    // plus the exception type when the variable is declared by a catch clause.
    Variable variableClassReference = (Variable)ObjectUtils.tryCast(getFirstPsiChild(), Variable.class);
    if (variableClassReference != null) {
      for (String value : inferDynamicClassReferenceFQNs(variableClassReference)) {
        type.add(value);
      }

      for (PhpNamedElement element : variableClassReference.resolveLocal()) {
        PsiElement parent = element.getParent();
        if (parent instanceof Catch) {
          Catch aCatch = (Catch)parent;
          if (aCatch.getException() == element) {
            type.add(element);
          }
        }
      }
    }

    // Falls back to the local FQN when no rule above produced a type.
    if (type.isEmpty()) {
      type.add(getFQN());
    }

    return type;
  }

  public static boolean isPrimitiveTypeDeclaration(@NotNull PsiElement element, @NotNull String fqn) {
    // Both checks are needed: a primitive name that does not sit directly inside a type
    // declaration is still treated as a class name.
    return PhpType.isPrimitiveType(fqn) && element.getParent() instanceof PhpTypeDeclaration;
  }

  public static Collection<? extends PhpNamedElement> resolveLocal(@NotNull ClassReference classReference) {
    // An absolute name such as \Foo cannot be changed by use statements or by file-local lookup,
    // so local resolution returns nothing for it.
    if (classReference.isAbsolute()) return Collections.emptySet();

    String name = classReference.getName();
    return resolveLocal(classReference, name, classReference.getNamespaceName());
  }

  public static Set<? extends PhpNamedElement> resolveLocal(PhpReference e, String name, String currentNamespace) {
    if (name == null) return Collections.emptySet();

    boolean foreign = isInForeignFunction(e);

    // self, static and $this resolve to the containing class. Outside a class, inside a doc method
    // type, they resolve to the class that owns the doc comment, or to nothing if the owner is not
    // a class.
    if (!foreign && ("self".equals(name) || "static".equals(name) || "$this".equals(name))) {
      PhpClass phpClass = PhpClassImpl.getContainingClass(e);
      if (phpClass != null) return Collections.singleton(phpClass);
      else if (PhpPsiUtil.isOfType(e.getParent(), PhpDocElementTypes.phpDocMethodType)) {
        PhpDocComment comment = PhpPsiUtil.getParentByCondition(e, true, PhpDocComment.INSTANCEOF);
        if (comment != null) {
          PsiElement owner = comment.getOwner();
          return owner instanceof PhpClass ? Collections.singleton((PhpClass)owner) : Collections.emptySet();
        }
      }
    }

    Set<PhpNamedElement> result = new THashSet<>();

    // if it's explicit full reference like \Foo\Bar then don't include use statements
    String immediateNS = e.getImmediateNamespaceName();
    // A leading backslash marks an explicit full name, unless the helper says it may name a
    // user-defined class. Such names, like import statements themselves, skip use aliases.
    boolean referenceIsFqn = immediateNS.length() > 0 && immediateNS.charAt(0) == '\\' &&
                             !PhpLangUtil.mayBeReferenceToUserDefinedClass(immediateNS + name, e.getProject());
    boolean skipUses = referenceIsFqn || PhpReferenceImpl.isImport(e);
    // Key into the file's top-level definitions; with namespace \Foo\ and name Bar it is \Foo\Bar.
    String fqn = currentNamespace + name;

    PsiFile file = e.getContainingFile();

    if (file instanceof PhpFile) {
      MultiMap<String, PhpNamedElement> map = ((PhpFile)file).getTopLevelDefs();
      Collection<PhpNamedElement> its = map.get(fqn);
      for (PhpNamedElement it : its) {
        // Classes always match. A use statement matches only when uses are not skipped and it
        // imports neither a function nor a constant.
        if (it instanceof PhpClass || it instanceof PhpUse && !(skipUses || PhpUseImpl.isOfFunction((PhpUse)it) || PhpUseImpl.isOfConst((PhpUse)it))) {
          result.add(it);
        }
      }
    }

    return result;
  }

  private static boolean isInForeignFunction(PhpReference e) {
    // Only the nearest enclosing function is checked: methods and closures keep their class
    // context, and any other function breaks it.
    Function f = PsiTreeUtil.getParentOfType(e, Function.class);
    return f != null && !(f instanceof Method) && !f.isClosure();
  }

  @Override
  public ASTNode getNameNode() {
    // Returns null when the reference has no child of these token types; rename then does nothing.
    return getNode().findChildByType(NN);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String name) throws IncorrectOperationException {
    ASTNode nameNode = getNameNode();
    // The new name node is taken from a freshly parsed constant reference and swapped into the
    // tree; the step is skipped when the name is unchanged.
    if (nameNode != null && !name.equals(getName())) {
      ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(getProject(), name);
      ASTNode newNameNode = constantReference.getNameNode();
      assert (newNameNode != null);
      nameNode.getTreeParent().replaceChild(nameNode, newNameNode);
    }

    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding keeps the reference when it already points at the element; otherwise only its name
    // node is renamed to the element's name.
    if (isReferenceTo(element)) return this;

    if (element instanceof PsiNamedElement) {
      return handleElementRename(((PsiNamedElement)element).getName());
    }

    return this;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // A constructor matches when new resolves to its class and the constructor is found on that
    // class or a superclass; processSuperClasses stops at the first class whose constructor
    // matches.
    if (element instanceof Method && getParent() instanceof NewExpression) {
      // Only constructors are matched here; any other method goes through the general checks
      // below.
      if (((Method)element).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        PsiElement target = resolve();

        if (target instanceof PhpClass) {
          boolean[] hit = {false};
          PhpClassHierarchyUtils.processSuperClasses((PhpClass)target, true, false,
                                                     (superClass) -> !(hit[0] = ((PhpClass)superClass).getConstructor() == element));
          return hit[0];
        }
        else if (target instanceof Method) {
          return target == element;
        }
      }
    }

    if (element instanceof PhpClass || element instanceof Method || element instanceof PhpNamespace || element instanceof PhpUse) {
      if (element instanceof PhpClass) {
        PhpClass c = (PhpClass)element;
        String fqn = getFQN();

        // A quick FQN comparison avoids a full resolve when the class names already match.
        if (fqn != null && PhpLangUtil.equalsClassNames(fqn, c.getFQN())) return true;
      }

      // Otherwise the element must be identical to one of the valid resolve targets; equality by
      // name alone is not enough.
      ResolveResult[] results = multiResolve(false);
      boolean isReference = false;

      for (ResolveResult result : results) {
        if (result.isValidResult() && result.getElement() == element) {
          isReference = true;
          break;
        }
      }
      if (isReference) return true;
    }

    return false;
  }

  @Override
  @Nullable
  public String getFQN() {
    // Exactly one distinct local FQN wins. With none, or several such as a class and a use with
    // different targets, the name is built textually from the namespace and the name.
    Collection<? extends PhpNamedElement> elements = resolveLocal(this);

    Set<String> FQNs = ContainerUtil.map2Set(elements, namedElement -> ((PhpNamedElement)namedElement).getFQN());

    if (FQNs.size() == 1) {
      return FQNs.iterator().next();
    }

    String className = getName();
    if (StringUtil.isEmpty(className)) {
      return null;
    }

    // Special names are returned bare, for callers such as getSignature to bind to a class.
    return PhpLangUtil.isClassNameSpecial(className) ? className : getNamespaceName() + className;
  }

  @NotNull
  public static Collection<String> inferDynamicClassReferenceFQNs(@NotNull Variable variable) {
    Collection<String> dynamicClassReferenceFQNs = new THashSet<>();
    // The flag is set when some path reaching the variable yields no class name.
    boolean ambiguousAssignment = collectDynamicClassReferences(variable, dynamicClassReferenceFQNs);
    // Returns empty even when the flag is set and nothing was found. When at least one name was
    // found, the flag adds \mixed: $c = $f ? 'Foo' : $x, with $x untyped, gives \Foo and \mixed.
    if (dynamicClassReferenceFQNs.isEmpty()) {
      List list = Collections.emptyList();
      return list;
    }

    if (ambiguousAssignment) {
      dynamicClassReferenceFQNs.add("\\mixed");
    }
    return dynamicClassReferenceFQNs;
  }

  private static boolean collectDynamicClassReferences(@NotNull Variable variable, Collection<? super String> dynamicClassReferenceFQNs) {
    final Ref<Boolean> ambiguousAssignment = new Ref<>(Boolean.FALSE);
    final Collection<PsiElement> assignedNonLiteralValues = new HashSet<>();

    // Control flow access instruction for this variable occurrence; without one,
    // collectAssignedValues adds nothing and the result stays not ambiguous.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);

    collectAssignedValues(instruction, dynamicClassReferenceFQNs, assignedNonLiteralValues, ambiguousAssignment);
    // Literal values have already added their names; the non-literal ones are typed here, after
    // the walk.
    addFQNsFromNonLiteralValues(dynamicClassReferenceFQNs, ambiguousAssignment, assignedNonLiteralValues);

    return ambiguousAssignment.get();
  }

  private static void addFQNsFromNonLiteralValues(Collection<? super String> dynamicClassReferenceFQNs,
                                                  Ref<Boolean> ambiguousAssignment,
                                                  @NotNull Collection<PsiElement> assignedNonLiteralValues) {
    for (PsiElement assignedNonLiteral : assignedNonLiteralValues) {
      // Unknown entries and non-extendable primitive types are removed. If the type is empty, or
      // filtering removed anything, the flag is set; a two-entry type that loses one entry, for
      // example, sets the flag and adds the remaining entry.
      PhpType type = getTypeWithoutProviders(assignedNonLiteral);
      PhpType filteredTypes = type
        .filterUnknown()
        .filterOut(PhpType::isNotExtendablePrimitiveType);

      if (type.isEmpty() || filteredTypes.size() != type.size()) {
        ambiguousAssignment.set(Boolean.TRUE);
      }

      dynamicClassReferenceFQNs.addAll(filteredTypes.getTypes());
    }
  }

  private static void collectAssignedValues(PhpAccessVariableInstruction variableAccessInstruction,
                                            Collection<? super String> dynamicClassReferenceFQNs,
                                            final Collection<? super PsiElement> assignedNonLiteralValues,
                                            final Ref<Boolean> ambiguousAssignment) {
    if (variableAccessInstruction == null) {
      return;
    }

    final CharSequence variableName = variableAccessInstruction.getVariableName();
    // Walks predecessors backwards from the variable. Returning true continues along a path;
    // returning false stops that path at the assignment just used.
    PhpControlFlowUtil.processPredecessors(variableAccessInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {

        // Only accesses of the same variable matter; others are passed over.
        if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
          return true;
        }

        PhpAccessInstruction.Access access = instruction.getAccess();

        // A read or read-by-reference access on the way back means the value may have changed
        // without a visible assignment, so the result is ambiguous.
        if (((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware()) {
          ambiguousAssignment.set(Boolean.TRUE);
        }
        else if (access.isWrite()) {
          // Each write stops its path, so only the nearest assignment on each path counts. A write
          // that is not a plain assignment to this variable gives no values.
          for (PsiElement assignedValue : getAssignedValues(instruction.getAnchor())) {
            addAssignedValue(assignedValue, dynamicClassReferenceFQNs, ambiguousAssignment, assignedNonLiteralValues);
          }

          return false;
        }

        return true;
      }

      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        // Reaching the entry point means some path has no assignment, so the value comes from
        // outside: a parameter's declared types or, failing that, ambiguity.
        final Variable variable = (Variable)ObjectUtils.tryCast(variableAccessInstruction.getAnchor(), Variable.class);
        Collection<String> resolvedParametersDeclaredTypes =
          variable != null ? declaredTypesFromResolvedParameters(variable)
            // parameter with resolved type 'object' holds any class
            .map((s) -> PhpType.isPrimitiveType(s) ? "\\mixed" : s).collect(Collectors.toSet()) : Collections.emptySet();

        /*
          resolvedParametersDeclaredTypes.empty will be when:
            1. the variable is not a parameter
            2. the parameter type can not be resolved
         */
        if (!resolvedParametersDeclaredTypes.isEmpty()) {
          dynamicClassReferenceFQNs.addAll(resolvedParametersDeclaredTypes);
        }
        else {
          ambiguousAssignment.set(Boolean.TRUE);
        }

        return super.processEntryPointInstruction(instruction);
      }
    });
  }

  @NotNull
  private static Stream<String> declaredTypesFromResolvedParameters(Variable variable) {
    // Parameters among the variable's local resolve targets, flattened into all their declared
    // type names.
    StreamEx<Parameter> parameters =
      StreamEx.of(variable.resolveLocal())
        .select(Parameter.class);
    StreamEx<String> types =
      parameters
        .map(Parameter::getDeclaredType)
        .flatMap((type) -> type.getTypes().stream());
    return types;
  }

  private static void addAssignedValue(PsiElement assignedValue,
                                       Collection<? super String> dynamicClassReferenceFQNs,
                                       Ref<Boolean> ambiguousAssignment,
                                       Collection<? super PsiElement> assignedNonLiteralValues) {
    // A string literal adds its class name, or sets the flag when it can't be read as one, such as
    // when it interpolates a variable or contains whitespace.
    if (assignedValue instanceof StringLiteralExpression) {
      PhpType fqn = getFqnFromAssignedStringLiteral((StringLiteralExpression)assignedValue);

      if (fqn != null) {
        dynamicClassReferenceFQNs.addAll(fqn.getTypes());
      }
      else {
        ambiguousAssignment.set(Boolean.TRUE);
      }

      return;
    }

    // Foo::class adds Foo's FQN directly. A ::class on anything other than a class reference is
    // treated as a non-literal value.
    if (assignedValue instanceof ClassConstantReference &&
        PhpLangUtil.equalsClassConstantNames(((ClassConstantReference)assignedValue).getName(), "class")) {
      PhpExpression classReference = ((ClassConstantReference)assignedValue).getClassReference();

      if (classReference instanceof ClassReference) {
        dynamicClassReferenceFQNs.add(((ClassReference)classReference).getFQN());

        return;
      }
    }

    // A null value, as from a ternary with no true branch, is skipped.
    if (assignedValue != null) {
      assignedNonLiteralValues.add(assignedValue);
    }
  }

  @NotNull
  private static PhpType getTypeWithoutProviders(@NotNull PsiElement nonLiteralValue) {
    // get_class($x) takes the type of its argument
    if (nonLiteralValue instanceof FunctionReference && !(nonLiteralValue instanceof MethodReference) &&
        PhpLangUtil.equalsFunctionNames(((FunctionReference)nonLiteralValue).getName(), "get_class")) {
      PsiElement parameter = ((FunctionReference)nonLiteralValue).getParameter(0);
      if (parameter != null) {
        return getTypeWithoutProviders(parameter);
      }
    }

    // The analyser visitor's shouldStop always answers true, which keeps the analysis to what the
    // AST itself provides.
    PhpType typeFromAST = PhpTypeInfo.getTypeFromAST(nonLiteralValue, new PhpTypeAnalyserVisitor() {
      @Override
      public boolean shouldStop() {
        return true;
      }
    });

    return typeFromAST;
  }

  private static PhpType getFqnFromAssignedStringLiteral(StringLiteralExpression literalExpression) {
    if (literalExpression == null) return null;

    // An interpolated variable makes the content unknowable, so this returns null.
    if (PhpPsiUtil.getChildByCondition(literalExpression, Variable.INSTANCEOF) != null) return null;

    // Single-quoted strings only collapse doubled backslashes, while double-quoted ones are fully
    // unescaped, so '\\App\\Model' becomes \App\Model before the FQN conversion.
    String contents = literalExpression.isSingleQuote() ? literalExpression.getContents().replace("\\\\", "\\")
                                                        : StringUtil.unescapeBackSlashes(literalExpression.getContents());

    if (StringUtil.containsWhitespaces(contents)) return null;

    return new PhpType().add(PhpLangUtil.toFQN(contents));
  }

  @NotNull
  private static Collection<PsiElement> getAssignedValues(PhpPsiElement variable) {
    // The variable must be the assignment's direct left side; a variable elsewhere inside the
    // assignment gives no values.
    AssignmentExpression assignmentExpression = PhpPsiUtil.getParentByCondition(variable, AssignmentExpression.INSTANCEOF);

    if (assignmentExpression != null && assignmentExpression.getVariable() == variable) {
      return extractAssignedValues(assignmentExpression.getValue());
    }

    List list = Collections.emptyList();
    return list;
  }

  @NotNull
  private static List<PsiElement> extractAssignedValues(PsiElement value) {
    // Ternary and null-coalescing values are flattened recursively into their branches: $a ? 'A' :
    // ($b ?? B::class) yields 'A', $b and B::class.
    if (value instanceof TernaryExpression) {
      List list = ContainerUtil.concat(extractAssignedValues(((TernaryExpression)value).getTrueVariant()),
                                       extractAssignedValues(((TernaryExpression)value).getFalseVariant()));
      return list;
    }
    else if (value instanceof BinaryExpression && PhpPsiUtil.isOfType(value, PhpElementTypes.COALESCE_EXPRESSION)) {
      List list = ContainerUtil.concat(extractAssignedValues(((BinaryExpression)value).getLeftOperand()),
                                       extractAssignedValues(((BinaryExpression)value).getRightOperand()));
      return list;
    }
    List list = Collections.singletonList(value);
    return list;
  }

  public static boolean shouldResolveToConstructor(@NotNull final PhpReference reference) {
    if (!(reference instanceof ClassReference)) return false;

    PsiElement parent = reference.getParent();

    // Only new expressions and attributes call a constructor, so only there may a class reference
    // resolve to one.
    return parent instanceof NewExpression || parent instanceof PhpAttribute;
  }
}
