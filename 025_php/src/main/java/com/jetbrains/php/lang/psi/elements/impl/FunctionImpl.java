/*
 * Implements the PSI element for PHP functions and closures, reading parameters, types,
 * deprecation and language-level data from the green stub when one exists and from the syntax tree
 * otherwise. getLocalType merges the return type declaration, the @return doc type and a type
 * inferred by walking return and yield instructions of the control flow. The control flow comes
 * from a lazily built PhpScope that is reused until subtreeChanged clears it. Static helpers read
 * values from attribute arguments by name or position, and they are shared with other attribute
 * owners.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.inspections.type.PhpMissingReturnTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpAvailableInLanguageLevelRangeElement;
import com.jetbrains.php.lang.psi.stubs.PhpDeprecationInfoOwnerStub;
import com.jetbrains.php.lang.psi.stubs.PhpFunctionStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.util.PhpStringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionImpl extends PhpNamedElementImpl<PhpNamedStub> implements Function, StubBasedPsiElement<NamedStub>, PhpDeprecationAttributeOwner, PhpAvailableInLanguageLevelRangeElement {

  /**
   * Matches types that are neither plural nor array; used with filterOut so that only plural or
   * array members of an inferred type remain.
   */
  private static final Predicate<String> NOT_PLURAL_OR_ARRAY = t -> !PhpType.isPluralType(t) && !PhpType.isArray(t);

  /**
   * Attribute whose "from"/"to" arguments, or its first and second positional arguments, give the
   * language-level range read by getAvailableInLanguageLevelFrom and
   * getAvailableInLanguageLevelTo.
   */
  public static final String AVAILABLE_IN_LANGUAGE_LEVEL_RANGE_ATTRIBUTE_FQN = "\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable";

  /**
   * Created on first use in getScope and cleared, not replaced, in subtreeChanged, so the control
   * flow it holds is rebuilt after edits.
   */
  private PhpScope myScope;

  public FunctionImpl(ASTNode node) {
    super(node);
  }

  protected FunctionImpl(PhpNamedStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public PhpDocComment getDocComment() {
    PhpDocComment comment = null;
    if (isClosure()) {
      PsiElement parent = getParent();
      if (PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE)) {
        comment = PhpPsiUtil.getDocCommentFor((PhpPsiElement) parent);
        if (comment == null) {
          parent = parent.getParent();
          // A call argument list counts only when this closure is its first argument; a closure in
          // a later argument position is not given the call's comment.
          if (parent instanceof AssignmentExpression || parent instanceof PhpReturn ||
              parent instanceof ParameterList && ((ParameterList) parent).getParameter(0) == getParent()) {
            comment = PhpPsiUtil.getDocCommentFor((PhpPsiElement) parent);
            if (comment == null) {
              parent = parent.getParent();
              if (parent instanceof Statement) {
                comment = PhpPsiUtil.getDocCommentFor((Statement)parent);
              }
            }
          }
        }
      }
      // The comment belongs to an ancestor rather than to this element, so this function is
      // recorded under OWNER_KEY on it.
      if (comment != null) comment.putUserData(PhpDocComment.OWNER_KEY, this);
      return comment;
    }
    // Named functions use the inherited lookup.
    return super.getDocComment();
  }

  public FunctionImpl(PhpFunctionStub stub) {
    super(stub, PhpStubElementTypes.FUNCTION);
  }

  @Override
  public ItemPresentation getPresentation() {
    return PhpPresentationUtil.getFunctionPresentation(this);
  }

  @Override
  public Parameter @NotNull [] getParameters() {
    // With a green stub present, parameters come from stub children and the AST is not loaded;
    // otherwise they are the Parameter children of the ParameterList.
    if (getGreenStub() != null) {
      return getStubParameters();
    }

    final ParameterList element = getParameterList();
    if (element == null) {
      return Parameter.EMPTY_ARRAY;
    }

    final List<Parameter> childrenOfType = PhpPsiUtil.getChildren(element, Parameter.INSTANCEOF);
    // Returns the shared EMPTY_ARRAY when there are no parameters.
    return childrenOfType.isEmpty() ? Parameter.EMPTY_ARRAY : childrenOfType.toArray(Parameter.EMPTY_ARRAY);
  }

  private Parameter @NotNull [] getStubParameters() {
    return getStubOrPsiChildren(PhpStubElementTypes.PARAMETER, Parameter.ARRAY_FACTORY);
  }

  private ParameterList getParameterList() {
    return (ParameterList)PhpPsiUtil.getChildByCondition(this, ParameterList.INSTANCEOF);
  }

  @Override
  @Nullable
  public Parameter getParameter(int index) {
    // A negative index gives null; the stub path checks the upper bound itself, and the AST path
    // leaves it to getNthChildOfClass.
    if (index < 0) return null;

    if (getGreenStub() != null) {
      Parameter[] parameters = getStubParameters();
      return index < parameters.length? parameters[index] : null;
    }

    return PhpPsiUtil.getNthChildOfClass(getParameterList(), index, Parameter.class);
  }

  @Override
  public boolean hasRefParams() {
    // Stops at the first by-reference parameter; with no parameters the result stays false.
    boolean hasRefParams = false;
    final Parameter[] parameters = getParameters();
    for (final Parameter parameter : parameters) {
      hasRefParams = parameter.isPassByRef();
      if (hasRefParams) {
        break;
      }
    }
    return hasRefParams;
  }

  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Builds a constant reference from the new name and moves its name node into this tree.
    // Nothing changes when there is no name node or the name is the same.
    final ASTNode nameNode = getNameNode();
    if (nameNode != null && !getName().equals(name)) {
      ConstantReference constantReference = PhpPsiElementFactory.createConstantReference(getProject(), name);
      ASTNode node = constantReference.getNameNode();
      assert node != null;
      nameNode.getTreeParent().replaceChild(nameNode, node);
    }
    return this;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
     phpElementVisitor.visitPhpFunction(this);
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.FUNCTION;
  }

  @Override
  public boolean isClosure(){
    // Closures are recognized by an empty name.
    return getName().length() == 0;
  }

  protected boolean isReturningByReferenceFromAST() {
    final ASTNode nameNode = getNameNode();
    // True when an `&` token precedes the name among its siblings, as in `function &foo()`.
    return nameNode != null && PhpPsiUtil.findPrevSiblingOfAnyType(nameNode.getPsi(), PhpTokenTypes.opBIT_AND) != null;
  }

  @Override
  @NotNull
  @NlsSafe
  public String getFQN() {
    return getNamespaceName() + getName();
  }

  @Override
  @NotNull
  public PhpType getType() {
    // A parameter carrying the ReturnTypeContract attribute makes the function's own type empty,
    // and this check runs before the language map is consulted.
    boolean returnTypeContract =
      ContainerUtil.exists(getParameters(),
                           parameter -> !parameter.getAttributes("\\JetBrains\\PhpStorm\\Internal\\ReturnTypeContract").isEmpty());
    if (returnTypeContract) {
      return PhpType.EMPTY;
    }

    // A type from the language map wins over the inherited computation.
    PhpType typeFromLanguage = ParameterImpl.getTypeFromLanguageMap(this);
    return typeFromLanguage != null ? typeFromLanguage : super.getType();
  }

  @Override
  @NotNull
  public PhpType getLocalType(boolean interactive) {
    PhpType type = getLocalTypeInner(interactive);

    // For a function whose doc comment has an @meta tag, array and mixed members are removed from
    // the local type.
    return stubFunctionWithMetaDirective() ? type.filterOut(t -> PhpType.isArray(t) || PhpType.isMixedType(t)) : type;
  }

  @NotNull
  private PhpType getLocalTypeInner(boolean interactive) {
    // A stub already stores the computed type, so it is returned as is.
    final PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub != null) return stub.getType();

    PhpType type = new PhpType();
    // In interactive mode the doc type is left out.
    final PhpType docType = !interactive? getDocType(): PhpType.EMPTY;

    type.add(docType);
    final PhpType natType = getDeclaredType();

    // When the native type is exactly array (nullability aside) and the doc gives a plural type,
    // the doc type replaces the native array. For `@return int[]` with `: ?array`, the type
    // becomes int[] plus null, and the null member carries over the nullability.
    final boolean isDocArrayType = docType.getTypes().stream().anyMatch(PhpType::isPluralType);
    final boolean isDeclaredTypeArray = natType.filterNull().equals(PhpType.ARRAY);

    if (isDeclaredTypeArray && isDocArrayType) {
      if (natType.isNullable()) {
        type.add(PhpType.NULL);
      }
    }
    else {
      type.add(natType);
    }

    // Hook for subclasses; the identity here.
    type = computeDeclaredType(type);
    // A non-empty native type that is not array is final, and no inference runs.
    if (!natType.isEmpty() && !isDeclaredTypeArray) {
      return type;
    }

    PhpType inferredType = getInferredType();
    // With neither a declared nor a doc type, the inferred type is the result.
    if (type.isEmpty()) {
      return inferredType;
    }

    // For a native array, when inference yields plural or array members, only those members are
    // merged, and the accumulated type is first narrowed with filter(PhpType.ARRAY).
    if (isDeclaredTypeArray) {
      final PhpType onlyArrayPluralInferredType = inferredType.filterOut(NOT_PLURAL_OR_ARRAY);
      if (!onlyArrayPluralInferredType.isEmpty()) {
        inferredType = onlyArrayPluralInferredType;
        type = type.filter(PhpType.ARRAY);
      }
    }

    // Inferred members are added except null entries, void, mixed and unresolved types; `\array`
    // is also dropped when the doc already supplied a plural type, so it cannot widen a type such
    // as int[].
    inferredType.getTypes().stream().filter(s -> s != null &&
                                                 !"\\void".equals(s) &&
                                                 !PhpType.isMixedType(s) &&
                                                 !PhpType.isUnresolved(s))
      .filter(s -> !isDocArrayType || !"\\array".equals(s))
      .forEach(type::add);
    return type;
  }

  @NotNull
  protected PhpType computeDeclaredType(PhpType typeFromDeclaration) {
    return typeFromDeclaration;
  }

  @Override
  @NotNull
  public PhpType getDeclaredType() {
    // Stub path, so the declared type is read without parsing.
    final PhpNamedStub stub = (PhpNamedStub)getGreenStub();
    if (stub != null) return stub.getDeclaredType();

    final PhpReturnType returnTypeElement = getTypeDeclaration();
    return (returnTypeElement != null) ? returnTypeElement.getType() : PhpType.EMPTY;
  }

  @Override
  @NotNull
  public PhpType getDocType() {
    final PhpDocComment docComment = getDocComment();
    if (docComment != null) {
      final PhpDocReturnTag returnTag = docComment.getReturnTag();
      // The doc type comes only from the @return tag; without a doc comment the result is EMPTY.
      return new PhpType().add(returnTag);
    }
    return PhpType.EMPTY;
  }

  private boolean stubFunctionWithMetaDirective() {
    PhpDocComment comment = getDocComment();
    // True when the doc comment has at least one @meta tag.
    return comment != null && comment.getTagElementsByName("@meta").length > 0;
  }

  @Override
  @NotNull
  public PhpType getInferredType() {
    final PhpType type = new PhpType();

    // Bodiless abstract methods get an empty type instead of falling through to the VOID default
    // below.
    if (this instanceof Method && ((Method)this).isAbstract()) {
      // Function#getInferredType returns VOID by default, but no types for methods without a body
      //noinspection ReturnOfInnerClass
      return type;
    }

    // For an `fn` arrow function, the type is that of the expression after `=>`; if that
    // expression is missing, the control-flow walk below is used instead.
    if (isClosure() && isShortArrowFunction(this)) {
      PsiElement argument = getShortArrowFunctionArgument(this);
      if (argument != null) {
        type.add(getType(argument));
        return type;
      }
    }

    // Array and Ref holders let the anonymous processor update counters from inside its callbacks.
    final int[] returnCount = {0};
    final Ref<Boolean> hasEmptyType = new Ref<>(false);
    final PhpInstructionProcessor processor = new PhpInstructionProcessor() {
      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        ++returnCount[0];
        PsiElement argument = instruction.getArgument();
        // A `return foo();` inside foo itself is counted but adds no type, so the function's type
        // is not computed from itself.
        if (!isSelfReferencedFunction(argument)) {
          PhpType phpType = getType(argument);
          // An empty type from a returned value, for example `$this` outside any class, is
          // remembered and later forces mixed into the result.
          if (phpType.isEmpty()) {
            hasEmptyType.set(true);
          }
          type.add(phpType);
        }
        return super.processReturnInstruction(instruction);
      }

      @Override
      public boolean processYieldInstruction(PhpYieldInstruction instruction) {
        // A yield counts like a return: the type of the yield argument's parent is added, plus
        // `\Generator`.
        ++returnCount[0];
        PsiElement argument = instruction.getArgument();
        if (argument != null) {
          type.add(argument.getParent());
        }
        type.add("\\Generator");
        return super.processYieldInstruction(instruction);
      }
    };
    PhpControlFlowUtil.processFlow(getControlFlow(), processor);

    // No return or yield and nothing collected gives void. Otherwise an empty result, or any
    // return with an empty type, adds mixed: `return $x;` with an untyped `$x` gives mixed. A bare
    // `return;` has a null argument, which getType turns into VOID, so its result is void.
    if (returnCount[0] == 0 && type.isEmpty()) {
      type.add(PhpType.VOID);
    }
    else {
      if (type.isEmpty() || hasEmptyType.get()) {
        type.add(PhpType.MIXED);
      }
    }
    return type;
  }

  private boolean isSelfReferencedFunction(PsiElement argument) {
    if (argument instanceof FunctionReference) {
      final Collection<? extends PhpNamedElement> elements = ((FunctionReference)argument).resolveLocal();
      // Self-reference holds only when local resolution gives exactly one element and it is this
      // function; getOnlyItem yields null for several.
      return ContainerUtil.getOnlyItem(elements) == this;
    }
    return false;
  }

  @Override
  @Nullable
  public PhpReturnType getReturnType() {
    return (PhpReturnType) PhpPsiUtil.getChildByCondition(this, PhpReturnType.INSTANCEOF);
  }

  @Override
  public PhpReturnType getTypeDeclaration() {
    return getReturnType();
  }

  @Override
  public boolean updateType(@NotNull PhpType type) {
    // When the interface default does not handle the update, a return type hint built from the
    // type is added through the change-signature processor; the method returns true on both paths.
    if (Function.super.updateType(type)) return true;
    PhpChangeSignatureProcessor.addReturnType(this, PhpMissingReturnTypeInspection.createTypeHint(this, type));
    return true;
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    return getAttributesStubAware(this);
  }

  @Override
  @Nullable
  public PhpDeprecationInfo getDeprecationInfo() {
    return getDeprecationInfoFromAttribute(this);
  }

  @Override
  @Nullable
  public String getAvailableInLanguageLevelFrom() {
    // A stub that implements the range interface answers directly; otherwise the attribute is read
    // from the AST.
    PhpNamedStub stub = (PhpNamedStub)getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement) {
      return ((PhpAvailableInLanguageLevelRangeElement)stub).getAvailableInLanguageLevelFrom();
    }
    return getAvailableInLanguageLevelFromAstBased();
  }

  @Nullable
  private String getAvailableInLanguageLevelFromAstBased() {
    // Reads the named "from" argument, or else the first positional one.
    return findParameterByNameOrIndex(getAvailableInLanguageLevelRangeParameter(), "from", 0);
  }

  @Nullable
  private String getAvailableInLanguageLevelToAstBased() {
    return findParameterByNameOrIndex(getAvailableInLanguageLevelRangeParameter(), "to", 1);
  }

  private PsiElement[] getAvailableInLanguageLevelRangeParameter() {
    // Only the first matching attribute is read; with none, both range ends resolve to null.
    PhpAttribute item = ContainerUtil.getFirstItem(getAttributes(AVAILABLE_IN_LANGUAGE_LEVEL_RANGE_ATTRIBUTE_FQN));
    if (item == null) {
      return PsiElement.EMPTY_ARRAY;
    }

    return item.getParameters();
  }

  @Override
  @Nullable
  public String getAvailableInLanguageLevelTo() {
    PhpNamedStub stub = (PhpNamedStub)getGreenStub();
    if (stub instanceof PhpAvailableInLanguageLevelRangeElement) {
      return ((PhpAvailableInLanguageLevelRangeElement)stub).getAvailableInLanguageLevelTo();
    }
    return getAvailableInLanguageLevelToAstBased();
  }

  @Nullable
  public static PhpDeprecationInfo getDeprecationInfoFromAttribute(@NotNull PhpAttributesOwner attributeOwner) {
    // Deprecation comes from the stub when it has the info; otherwise the first Deprecated
    // attribute supplies reason (name or position 0), replacement (position 1) and since (position
    // 2). Arguments that are not string literals give null, and an attribute without usable
    // arguments still yields a PhpDeprecationInfo with null fields.
    if (attributeOwner instanceof StubBasedPsiElementBase) {
      StubElement stub = ((StubBasedPsiElementBase<?>)attributeOwner).getGreenStub();
      if (stub instanceof PhpDeprecationInfoOwnerStub) {
        return ((PhpDeprecationInfoOwnerStub)stub).getDeprecationInfo();
      }
    }

    PhpAttribute attribute = ContainerUtil.getFirstItem(attributeOwner.getAttributes("\\JetBrains\\PhpStorm\\Deprecated"));
    if (attribute == null) {
      return null;
    }

    PsiElement[] parameters = attribute.getParameters();
    String reason = findParameterByNameOrIndex(parameters, "reason", 0);
    PsiElement replacementDeprecationAttributeParameter = getReplacementDeprecationAttributeParameter(parameters);
    String replaceWith = !(replacementDeprecationAttributeParameter instanceof StringLiteralExpression)
                         ? null
                         : ((StringLiteralExpression)replacementDeprecationAttributeParameter).getContents();

    String version = findParameterByNameOrIndex(parameters, "since", 2);
    return new PhpDeprecationInfo(version, reason, replaceWith);
  }

  public static PsiElement getReplacementDeprecationAttributeParameter(PsiElement[] parameters) {
    return getElement(parameters, "replacement", 1);
  }

  @Nullable
  private static String findParameterByNameOrIndex(PsiElement[] parameters, final String name, final int index) {
    PsiElement s = getElement(parameters, name, index);
    return s instanceof StringLiteralExpression ? ((StringLiteralExpression)s).getContents() : null;
  }

  private static @Nullable PsiElement getElement(PsiElement[] parameters, final String name, final int index) {
    // A named argument is preferred. The positional fallback applies only when the index is in
    // range and the argument there is not itself named, so in `#[Deprecated(since: ...)]` the
    // lookup for reason at index 0 finds the named `since` argument and returns null.
    PsiElement byName = ContainerUtil.find(parameters, parameter -> {
      PsiElement identifier = ParameterListImpl.getNameIdentifier(parameter);
      return identifier != null && identifier.getText().equals(name);
    });

    return byName != null
           ? byName
           : (index < parameters.length && ParameterListImpl.getNameIdentifier(parameters[index]) == null
              ? parameters[index]
              : null);
  }

  @NotNull
  private static PhpType getType(@Nullable PsiElement value) {
    if (value != null) {
      if (PhpLangUtil.isThisReference(value)) {
        PhpClass aClass = PhpClassImpl.getContainingClass((PhpPsiElement)value);
        if (aClass != null) {
          return new PhpType().add(PhpTypeSignatureKey.POLYMORPHIC_CLASS.sign(aClass.getFQN()));
        }
        return PhpType.EMPTY;
      }
      return new PhpType().add(value);
    }
    return PhpType.VOID;
  }

  @Override
  public Collection<String> getDocExceptions() {
    // Stubbed functions store their doc exceptions; otherwise the doc comment is parsed.
    final PhpTypedStub stub = (PhpTypedStub)getGreenStub();
    if (stub instanceof PhpFunctionStub) return ((PhpFunctionStub)stub).getDocExceptions();

    return getDocExceptions(this);
  }

  @Override
  public boolean isReturningByReference() {
    // A stub, when present, stores the by-reference flag; otherwise the `&` token is looked up in
    // the AST.
    final PhpFunctionStub stub = (PhpFunctionStub)getGreenStub();
    if (stub != null) return stub.isReturningByReference();

    return isReturningByReferenceFromAST();
  }

  protected static @NotNull Collection<String> getDocExceptions(@NotNull Function function) {
    final PhpDocComment docComment = function.getDocComment();
    if (docComment == null) return Collections.emptySet();

    // Exception types from the doc comment are flattened into a case-insensitive set, so `\Foo`
    // and `\foo` count once.
    return Arrays.stream(docComment.getExceptionClasses())
      .flatMap(type -> type.getTypes().stream())
      .collect(PhpStringUtil.toCaseInsensitiveSet());
  }

  @Override
  public @NotNull PhpControlFlow getControlFlow() {
    return getScope().getControlFlow();
  }

  @Override
  @NotNull
  public PhpScope getScope() {
    // Built on first use and reused by getControlFlow until subtreeChanged clears it.
    if (this.myScope == null) {
      this.myScope = new PhpScopeImpl(this);
    }
    return this.myScope;
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Edits inside the function invalidate its control flow; clearing is skipped when no scope was
    // ever built.
    if (myScope != null) {
      myScope.clear();
    }
  }

  @Override
  public @NotNull Set<CharSequence> getPredefinedVariables() {
    // A function body has no predefined variables, so the set is empty.
    return Collections.emptySet();
  }

  public static @NotNull PhpType getDeclaredType(@NotNull Function function) {
    // Combines the declaration type with the doc type for any Function, with no inference.
    return new PhpType().add(function.getDeclaredType()).add(function.getDocType());
  }

  public static boolean isShortArrowFunction(@Nullable Function function) {
    // Arrow functions are recognized by an `fn` keyword child node.
    return function != null && function.getNode().findChildByType(PhpTokenTypes.kwFN) != null;
  }

  public static @Nullable PsiElement getShortArrowFunctionArgument(@NotNull Function function) {
    // The arrow function's expression is the next non-whitespace sibling after `=>`; null when no
    // `=>` token is found.
    ASTNode hash = function.getNode().findChildByType(PhpTokenTypes.opHASH_ARRAY);
    if (hash == null) {
      return null;
    }

    return PhpPsiUtil.getNextSiblingIgnoreWhitespace(hash.getPsi(), true);
  }
}
