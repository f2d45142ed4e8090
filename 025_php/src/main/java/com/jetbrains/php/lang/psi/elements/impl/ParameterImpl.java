/*
 * PSI element for one parameter of a PHP function or method. Most accessors read the parameter's
 * name, flags and types from the green stub when one is loaded, and otherwise fall back to walking
 * the AST. Type queries go through layers. A language-level type map, taken from the stub or from
 * a LanguageLevelTypeAware attribute, overrides everything else. Below that, the declared hint is
 * normalised to short primitive names, and the local type merges the @param doc type, the
 * declaration, the default value and signatures pointing at the overridden method's parameter.
 * setName and updateType edit the tree in place.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDeprecationAttributeOwner;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpArrayFunctionsProcessorParameterTypeProvider;
import com.jetbrains.php.lang.psi.resolve.types.PhpOptionalCompletionTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpLanguageTypeMap;
import com.jetbrains.php.lang.psi.stubs.PhpLanguageTypeMapOwnerStub;
import com.jetbrains.php.lang.psi.stubs.PhpNamedStub;
import com.jetbrains.php.lang.psi.stubs.PhpParameterStub;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accessors check getGreenStub() first so that indexed data is used without parsing the file. The
 * one-argument stub constructor fixes the element type to NOT_PROMOTED_PARAMETER, while the
 * protected constructor lets subclasses pass another stub element type.
 */
public class ParameterImpl extends PhpNamedElementImpl<PhpParameterStub> implements Parameter, PhpDeprecationAttributeOwner {

    public ParameterImpl(final ASTNode node) {
        super(node);
    }

    public ParameterImpl(final PhpParameterStub stub) {
        this(stub, PhpStubElementTypes.NOT_PROMOTED_PARAMETER);
    }

    protected ParameterImpl(final PhpParameterStub stub, IStubElementType type) {
        super((PhpNamedStub) stub, type);
    }

    @Override
    public @NotNull String getName() {
        // The stub name is returned as stored. On the AST path, a VARIABLE token such as "$count"
        // yields "count", and a parameter with no name token yields "".
        final NamedStub stub = getGreenStub();
        if (stub != null) {
            return stub.getName();
        }

        final ASTNode nameNode = getNameNode();
        if (nameNode != null) {
            final String name = nameNode.getText();
            return name.charAt(0) == '$' ? name.substring(1) : name;
        }
        return "";
    }

    @Override
    public boolean isPromotedField() {
        return false;
    }

    @Override
    public PhpModifier.@NotNull Access getPromotedFieldAccess() {
        return PhpModifier.Access.PUBLIC;
    }

    @Override
    public @NotNull CharSequence getNameCS() {
        // Unlike getName, this ignores the stub and always reads the AST. It checks for an empty
        // sequence before looking for the leading '$'.
        final ASTNode nameNode = getNameNode();

        final CharSequence name = nameNode != null ? nameNode.getChars() : "";
        return name.length() > 0 && name.charAt(0) == '$' ? name.subSequence(1, name.length()) : name;
    }

    @Override
    public @Nullable ASTNode getNameNode() {
        // The VARIABLE token is the "$name" part of the declaration.
        return getNode().findChildByType(PhpTokenTypes.VARIABLE);
    }

    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        final ASTNode astNode = getNameNode();
        // Renaming is a no-op when there is no name token or the name is unchanged. Otherwise the
        // factory builds a throwaway variable from the new name, and only that variable's name
        // token is grafted into this parameter.
        if (astNode != null && !getName().equals(name)) {
            final Variable variable = PhpPsiElementFactory.createVariable(getProject(), name, true);
            final ASTNode nameNode = variable.getNameNode();
            assert nameNode != null;
            astNode.getTreeParent().replaceChild(astNode, nameNode);
        }
        return this;
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor visitor) {
        visitor.visitPhpParameter(this);
    }

    @Override
    public @NotNull SearchScope getUseScope() {
        // With named arguments, call sites may refer to the parameter by name in any file, so
        // the default scope is searched.
        if (PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(getProject())) {
            return super.getUseScope();
        }

        // Without named arguments, a parameter can only be referenced inside its function body or
        // its @param tags, so the search is limited to the function plus its doc comment.
        final Function function = PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF);
        if (function != null) {
            final PhpDocComment docComment = function.getDocComment();
            if (docComment != null) {
                return new LocalSearchScope(new PsiElement[]{function, docComment});
            }
            return new LocalSearchScope(function);
        }

        return super.getUseScope();
    }

    @Override
    public @Nullable Icon getIcon() {
        return PhpIcons.PARAMETER;
    }

    @Override
    public boolean isOptional() {
        // A parameter is optional when the stub says so, or when it has a default value (e.g. "$x
        // = 1"), or when its @param tag is marked optional.
        final PhpParameterStub stub = getGreenStub();
        if (stub != null) {
            return stub.isOptional();
        }

        if (findChildByType(PhpElementTypes.PARAMETER_DEFAULT_VALUE) != null) {
            return true;
        }

        final PhpDocParamTag paramTag = getDocTag();
        if (paramTag != null && paramTag.isOptional()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isVariadic() {
        final PhpParameterStub stub = getGreenStub();
        if (stub != null) {
            return stub.isVariadic();
        }

        // True for "...$args".
        return getNode().findChildByType(PhpTokenTypes.opVARIADIC) != null;
    }

    @Override
    public boolean isPassByRef() {
        final PhpParameterStub stub = getGreenStub();
        if (stub != null) {
            return stub.isPassByRef();
        }
        // True for "&$x", where the by-reference marker is an opBIT_AND token.
        return getNode().findChildByType(PhpTokenTypes.opBIT_AND) != null;
    }

    @Override
    public @NotNull PhpType getDeclaredType() {
        // The language-level map short-circuits everything else. For a variadic "int ...$x", the
        // declared int is pluralised to int[] because the variable holds all the passed arguments.
        final PhpType typeFromLanguageMap = getTypeFromLanguageMap(this);
        if (typeFromLanguageMap != null) {
            return typeFromLanguageMap;
        }

        final PhpType declaredType = transformPrimitiveTypes(getProject(), getDeclaredTypeWithPrimitiveTypesNotTransformed());

        return isVariadic() ? declaredType.pluralise() : declaredType;
    }

    @Override
    public @NotNull PhpType getType() {
        // Same override as getDeclaredType; otherwise the inherited type is normalised and
        // returned as an immutable copy.
        final PhpType languageTypeMap = getTypeFromLanguageMap(this);
        if (languageTypeMap != null) {
            return languageTypeMap;
        }
        return transformPrimitiveTypes(getProject(), super.getType()).createImmutableType();
    }

    protected static @Nullable PhpType getTypeFromLanguageMap(PhpNamedElementImpl<?> parameter) {
        final PhpLanguageTypeMap languageTypeMap = getLanguageLevelTypeMap(parameter);
        return languageTypeMap != null ? getType(parameter.getProject(), languageTypeMap) : null;
    }

    protected static @NotNull PhpType getType(@NotNull Project project, @NotNull PhpLanguageTypeMap languageTypeMap) {
        // Example: for the map {"7.4": "int", "8.0": "string"} at current level 8.1, the entries
        // sort newest-first as 8.0, 7.4, and 8.0 is the first the current level reaches, giving
        // string. At a level below 7.4 no entry matches and the default type is returned.
        final PhpLanguageLevel current = PhpLanguageLevel.current(project);
        // newest language level not above the current one wins, otherwise the default type
        return EntryStream.of(languageTypeMap.getLanguageTypeMap())
                .mapKeys(PhpLanguageLevel::parse)
                .sorted(Map.Entry.comparingByKey(Comparator.comparingInt(PhpLanguageLevel::ordinal).reversed()))
                .findFirst(e -> current.isAtLeast(e.getKey()))
                .map(Map.Entry::getValue)
                .orElseGet(languageTypeMap::getDefaultType);
    }

    public static @Nullable PhpLanguageTypeMap getLanguageLevelTypeMap(PhpNamedElementImpl<?> parameter) {
        // Stub data wins only when the stub implements PhpLanguageTypeMapOwnerStub. Otherwise the
        // map is rebuilt from the attribute on the PSI, and null means no language-level override
        // applies.
        StubElement<?> stub = parameter.getGreenStub();
        if (stub instanceof PhpLanguageTypeMapOwnerStub) {
            return ((PhpLanguageTypeMapOwnerStub)stub).getLanguageTypeMap();
        }
        if (parameter instanceof PhpAttributesOwner) {
            return getLanguageLevelTypeMapFromAttributes((PhpAttributesOwner)parameter);
        }
        return null;
    }

    protected static @Nullable PhpLanguageTypeMap getLanguageLevelTypeMapFromAttributes(PhpAttributesOwner parameter) {
        // Only the first matching attribute is read. Its argument 0 must be an array literal and
        // argument 1 a string literal; any other shape yields null.
        final PhpAttribute attribute = ContainerUtil.getFirstItem(parameter.getAttributes("\\JetBrains\\PhpStorm\\Internal\\LanguageLevelTypeAware"));
        if (attribute == null) {
            return null;
        }

        final ArrayCreationExpression map = ObjectUtils.tryCast(attribute.getParameter(0), ArrayCreationExpression.class);
        final StringLiteralExpression defaultType = ObjectUtils.tryCast(attribute.getParameter(1), StringLiteralExpression.class);

        if (map == null || defaultType == null) {
            return null;
        }

        final Map<String, PhpType> res = new HashMap<>();
        // Hash entries whose key or value is not a string literal are skipped. A repeated key
        // overwrites the earlier one in the HashMap.
        for (ArrayHashElement element : map.getHashElements()) {
            final StringLiteralExpression key = ObjectUtils.tryCast(element.getKey(), StringLiteralExpression.class);
            final StringLiteralExpression value = ObjectUtils.tryCast(element.getValue(), StringLiteralExpression.class);
            if (key != null && value != null) {
                final PhpType type = getTypeFromEncodedLanguageTypeMapEntry(value);
                res.put(key.getContents(), type);
            }
        }

        return new PhpLanguageTypeMap(res, getTypeFromEncodedLanguageTypeMapEntry(defaultType));
    }

    private static @NotNull PhpType getTypeFromEncodedLanguageTypeMapEntry(StringLiteralExpression value) {
        final PhpType type = new PhpType();
        // An encoded value such as "int|string" becomes a type containing both int and string.
        StringUtil.split(value.getContents(), "|").forEach(type::add);
        return type;
    }

    /**
     * Returns declared type without primitive types has been transformed.
     */
    public @NotNull PhpType getDeclaredTypeWithPrimitiveTypesNotTransformed() {
        // The stub stores the declared type before primitive-name normalisation, so both paths
        // return the raw form.
        final PhpParameterStub stub = getGreenStub();
        if (stub != null) {
            return stub.getDeclaredType();
        }

        return getTypeFromDeclaration(this);
    }

    private PhpType getDocType(boolean pluraliseVariadics) {
        final PhpDocParamTag docTag = getDocTag();
        final PhpType type = docTag != null ? docTag.getDocType() : PhpType.EMPTY;
        return !pluraliseVariadics &&
               (isVariadic() || docTag != null && docTag.isVariadic()) ?
               // Extract type of element (not array) for variadic (...$varName)
               type.unpluralize() : type;
    }

    @Override
    public @NotNull PhpType getDocType() {
        return getDocType(true);
    }

    @Override
    public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
        return getAttributesStubAware(this);
    }

    @Override
    public @Nullable PhpDeprecationInfo getDeprecationInfo() {
        // Deprecation comes only from attributes; getDeprecationVersionFromDocComment returns null
        // for parameters.
        return FunctionImpl.getDeprecationInfoFromAttribute(this);
    }

    /**
     * Parameter type hints, null and false are kept as short names; all other types stay as they are.
     */
    public static @NotNull PhpType transformPrimitiveTypes(@NotNull Project project, @NotNull PhpType type) {
        // Each resolved entry is shortened when its short name, minus a trailing "[]", is a
        // parameter type hint, null or false. For example, "\int[]" becomes "int[]", while a class
        // like "\Foo\Bar" and unresolved signature strings are kept as they are.
        final PhpType transformedType = new PhpType();
        for (String t : getTypesMixedAware(type)) {
            if (!PhpType.isUnresolved(t)) {
                final String shortName = StringUtil.trimEnd(PhpLangUtil.toShortName(t), "[]");
                if (PhpLangUtil.isParameterTypeHint(shortName, project) || "null".equals(shortName) || "false".equals(shortName)) {
                    transformedType.add(PhpLangUtil.toShortName(t));

                    continue;
                }
            }

            transformedType.add(t);
        }

        return transformedType;
    }

    private static @NotNull Set<@NlsSafe String> getTypesMixedAware(@NotNull PhpType type) {
        // When the type includes mixed, non-extendable primitives other than void and mixed are
        // dropped, because mixed already covers them. For example, "\mixed|\int" keeps only mixed.
        return PhpType.intersects(type, PhpType.MIXED)
               ? type
                       .filterOut(s -> !"\\void".equalsIgnoreCase(s) && !"\\mixed".equalsIgnoreCase(s) && PhpType.isNotExtendablePrimitiveType(s))
                       .getTypes()
               : type.getTypes();
    }

    public static PhpType getTypeFromDeclaration(PhpPsiElement parameter) {
        // When a PhpTypeDeclaration child exists, its children are scanned; otherwise the
        // parameter's own children are scanned up to the name.
        final PhpTypeDeclaration typeDeclaration = PsiTreeUtil.getChildOfType(parameter, PhpTypeDeclaration.class);
        if (typeDeclaration != null) {
            parameter = typeDeclaration;
        }

        final PhpType type = new PhpType();

        PsiElement child = parameter.getFirstChild();

        // Inside @method doc tags, primitive names are kept as written instead of being resolved
        // to an FQN.
        final boolean phpDocMethod = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF) instanceof PhpDocMethod;

        while (child != null) {
            if (child instanceof ClassReference) {
                // The array and callable keywords are parsed as ClassReference nodes, so they are
                // mapped to the built-in types here.
                if (PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.kwARRAY)) {
                    type.add(PhpType.ARRAY);
                }
                else if (PhpPsiUtil.isOfType(child.getFirstChild(), PhpTokenTypes.kwCALLABLE)) {
                    type.add(PhpType.CALLABLE);
                }
                else {
                    final String text = child.getText();

                    PhpType t = new PhpType().add(phpDocMethod && PhpType.isPrimitiveType(text) ? text : ((ClassReference)child).getFQN());
                    // a following '[' makes it an array of that type

                    PsiElement next = child.getNextSibling();
                    if (PhpPsiUtil.isOfType(next, PhpTokenTypes.chLBRACKET)) {
                        t = t.pluralise();
                        // Advancing child past the '[' keeps the bracket from being examined again
                        // on the next iteration.
                        child = next;
                    }

                    type.add(t);
                }
            }
            else {
                final ASTNode childNode = child.getNode();
                final IElementType elementType = childNode == null ? null : childNode.getElementType();
                // Scanning stops at the variable, so tokens of the default value are never read as
                // type parts.
                if (elementType == PhpTokenTypes.VARIABLE) {
                    break;
                }
                // A '?' before a type, as in "?int $x", adds null. A '?' that is immediately
                // followed by the variable does not.
                if (elementType == PhpTokenTypes.opQUEST &&
                    !PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true), PhpTokenTypes.VARIABLE)) {
                    type.add(PhpType.NULL);
                }
            }

            child = child.getNextSibling();
        }

        return type;
    }

    @Override
    public @NotNull PhpType getInferredType() {
        // The inferred type comes only from the default value. For example, "$flag = false" infers
        // bool rather than false.
        final PsiElement defaultValue = getDefaultValue();
        if (defaultValue instanceof PhpTypedElement) {
            return replaceFalseWithBoolean(((PhpTypedElement)defaultValue).getType());
        }
        return PhpType.EMPTY;
    }

    public static @NotNull PhpType replaceFalseWithBoolean(PhpType inferredType) {
        // false is replaced by bool, so false|null becomes null|bool; types without false are
        // returned untouched.
        return PhpType.intersects(inferredType, PhpType.FALSE) ? inferredType.filter(PhpType.FALSE).add(PhpType.BOOLEAN) : inferredType;
    }

    private @NotNull PhpType getTypeFromDeclaration() {
        final PhpType typeHint = getDeclaredTypeWithPrimitiveTypesNotTransformed();
        final PsiElement defaultValue = getDefaultValue();
        // The raw hint is merged with the default value's type, so "int $x = null" gives int plus
        // null's type.
        return defaultValue instanceof PhpTypedElement ? new PhpType().add(typeHint).add(defaultValue) : typeHint;
    }

    @Override
    public @NotNull PhpType getLocalType() {
        // The stub holds a precomputed local type, which is returned without touching the AST.
        final PhpTypedStub stub = getGreenStub();
        if (stub != null) {
            return stub.getType();
        }

        final PhpType type = new PhpType();
        // The doc type is taken unpluralised, so "@param int ...$x" contributes int, the element
        // type seen inside the body.
        final PhpType docType = getDocType(false);
        type.add(docType);

        final PhpType declaredType = getTypeFromDeclaration();
        final boolean hasPluralDocType = docType.getTypes().stream().anyMatch(PhpType::isPluralType);
        // A bare array hint is less precise than a plural doc type. For "?array $x" with "@param
        // string[] $x", the result is string[] plus null, without the generic array.
        if (declaredType.filterNull().equals(PhpType.ARRAY) && hasPluralDocType) {
            if (declaredType.isNullable()) {
                type.add(PhpType.NULL);
            }
        }
        else {
            type.add(declaredType);
        }

        type.add(PhpArrayFunctionsProcessorParameterTypeProvider.createLocalType(this));
        // The super-method signature is computed from the type gathered so far, since it is added
        // only when that type is empty or incomplete, so this step must stay last.
        return type.add(createSignatureTypeFromParentMethod(this, type));
    }

    @Override
    public @Nullable PsiElement getDefaultValue() {
        final PsiElement defaultValueNode = findChildByType(PhpElementTypes.PARAMETER_DEFAULT_VALUE);
        // The PARAMETER_DEFAULT_VALUE node wraps the expression, and its first child is the
        // expression itself.
        return defaultValueNode != null ? defaultValueNode.getFirstChild() : null;
    }

    public PhpType getDefaultValueType() {
        final PhpParameterStub stub = getGreenStub();
        if (stub != null) {
            return stub.getDefaultValueType();
        }
        return new PhpType().add(getDefaultValue());
    }

    @Override
    public @Nullable String getDefaultValuePresentation() {
        // The stub keeps a ready-made presentation string. Without a stub it is computed from the
        // default expression, and it is null when there is no default.
        final PhpParameterStub stub = getStub();
        if (stub != null) {
            return stub.getDefaultValuePresentation();
        }
        final PsiElement defaultValue = getDefaultValue();
        return defaultValue != null ? ConstantImpl.getValuePresentationInternal(defaultValue) : null;
    }

    @Override
    public @Nullable PhpDocParamTag getDocTag() {
        final PhpDocComment docComment = getDocComment();
        // Tags are matched by the name without '$'.
        return docComment != null ? docComment.getParamTagByName(getName()) : null;
    }

    @Override
    public @NotNull String getFQN() {
        // Produces the enclosing function's FQN followed by "(name)". The parameter must sit
        // inside a Function for the parent lookup to succeed.
        return PhpPsiUtil.<Function>getParentByCondition(this, Function.INSTANCEOF).getFQN() + "(" + getName() + ")";
    }

    @Override
    public void processDocs(final Processor<PhpDocComment> processor) {
        // Only method parameters delegate; a parameter of a plain function processes nothing.
        final Method method = PhpPsiUtil.getParentByCondition(this, Method.INSTANCEOF);
        if (method != null) {
            method.processDocs(processor);
        }
    }

    @Override
    public PhpDocComment getDocComment() {
        // The stub path walks stub parents to find the owning function, so the AST is not loaded.
        final PhpTypedStub stub = getGreenStub();
        Function function;
        if (stub != null) {
            function = stub.getParentStubOfType(Function.class);
        }
        else {
            function = PhpPsiUtil.getParentByCondition(this, Function.INSTANCEOF);
        }
        return function != null ? function.getDocComment() : null;
    }

    public boolean isWriteAccess() {
        return true;
    }

    private static @NotNull PhpType createSignatureTypeFromParentMethod(Parameter parameter, PhpType local) {
        // The parent search is strict, starting above the parameter. Only a method with a
        // containing class can inherit a parameter type.
        final Method method = ObjectUtils.tryCast(PhpPsiUtil.getParentByCondition(parameter, true, Function.INSTANCEOF), Method.class);
        if (method == null) {
            return PhpType.EMPTY;
        }
        final PhpClass aClass = method.getContainingClass();
        if (aClass == null) {
            return PhpType.EMPTY;
        }
        // The super parameter's type is added only when the local type is empty or incomplete, the
        // method is not a constructor, and the class extends or implements something. The super
        // @param type is added only when the method doc has an inherit-doc tag and this parameter
        // has no tag of its own.
        final boolean shouldAddTypeFromSuperParameter = (local.isEmpty() || !local.isComplete()) &&
                                                        method.getMethodType(false) != Method.MethodType.CONSTRUCTOR &&
                                                        (aClass.getSuperFQN() != null || aClass.getInterfaceNames().length != 0);
        final PhpDocComment docComment = method.getDocComment();
        final boolean shouldAddTypeFromSuperParameterDoc = docComment != null &&
                                                           docComment.hasInheritDocTag() &&
                                                           parameter.getDocTag() == null;
        final PhpType type = new PhpType();

        final Parameter[] parameters = method.getParameters();
        // The parameter's position identifies the overridden parameter; a missing parameter (index
        // -1) yields EMPTY.
        final int parameterIndex = ArrayUtil.indexOf(parameters, parameter);

        if (parameterIndex < 0) {
            return PhpType.EMPTY;
        }

        final String parameterIndexSignature = getParameterIndexSignature(aClass.getFQN(), method.getName(), parameterIndex);

        if (shouldAddTypeFromSuperParameter) {
            // The super-member reference is additionally wrapped in the optional-completion key.
            type.add(PhpOptionalCompletionTP.TYPE_KEY.sign(PhpTypeSignatureKey.SUPER_MEMBER.sign(parameterIndexSignature)));
        }
        if (shouldAddTypeFromSuperParameterDoc) {
            type.add(PhpTypeSignatureKey.DOC_OF_SUPER_MEMBER.sign(parameterIndexSignature));
        }
        return type;
    }

    private static @NotNull String getParameterIndexSignature(@NlsSafe String classFQN, @NlsSafe String methodName, int parameterIndex) {
        // For class "\A", method "run" and index 1, the key text is "\A.run.1", wrapped by the
        // CLASS, METHOD and PARAMETER signature keys in that order.
        @NlsSafe String methodSignature = PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(classFQN + "." + methodName + "." + parameterIndex));
        return PhpTypeSignatureKey.PARAMETER.sign(methodSignature);
    }

    @Override
    public @Nullable PhpParameterType getTypeDeclaration() {
        return PsiTreeUtil.getChildOfType(this, PhpParameterType.class);
    }

    @Override
    public boolean updateType(@NotNull final PhpType type) {
        // The interface's default update is tried first. Only when it returns false is a new type
        // declaration built from type and inserted, after which true is returned.
        if (Parameter.super.updateType(type)) {
            return true;
        }

        PhpParameterType parameterType = PhpPsiElementFactory.createParameterType(getProject(),
                PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(this, type, PhpType.EMPTY));

        addBefore(parameterType, findAnchorToInsertTypeBefore());

        return true;
    }

    private @Nullable PsiElement findAnchorToInsertTypeBefore() {
        // The anchor starts at the name and moves back over at most two '&' or '...' tokens. For
        // "&...$args", the type is therefore inserted before '&', giving "int &...$args".
        PsiElement anchor = getNameIdentifier();
        PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true);
        if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opBIT_AND, PhpTokenTypes.opVARIADIC)) {
            anchor = prev;
            prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(anchor, true);
            if (PhpPsiUtil.isOfType(prev, PhpTokenTypes.opBIT_AND, PhpTokenTypes.opVARIADIC)) {
                anchor = prev;
            }
        }
        return anchor;
    }

    @Override
    protected @Nullable String getDeprecationVersionFromDocComment() {
        return null;
    }
}
