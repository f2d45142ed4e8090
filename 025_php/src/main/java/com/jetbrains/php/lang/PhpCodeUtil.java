/*
 * Builds PHP source text for generated code, chiefly a method that overrides or implements an
 * inherited one, plus a few unrelated editor and naming helpers. The overriding path is as
 * follows. First comes an optional doc comment chosen by PhpDocCreationOption. Then come the
 * modifiers without abstract, the name and a parameter list that is either copied as written or
 * rebuilt from declared types, checked against the project's language level. Next is an optional
 * return type, with self and parent resolved for the target class, and last a body taken from the
 * caller or from the IDE code templates. Constructors go to the constructor generator first, and
 * the generic path is used only if that yields nothing. All members are static and no state is
 * shared besides constants and the logger.
 */
package com.jetbrains.php.lang;

import com.intellij.ide.actions.OpenFileAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.formatter.PhpFormatterUtil;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpConstructorGenerator;
import com.jetbrains.php.lang.intentions.generators.PhpInvalidTemplateException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holder of static helpers only; the private constructor below keeps it from being instantiated.
 */
public final class PhpCodeUtil {

  /**
   * Names of the IDE code templates that supply generated bodies: getOverridingMethodBody picks
   * the implemented one for abstract, interface or bodiless methods and the overridden one
   * otherwise.
   */
  public static final String PHP_OVERRIDDEN_METHOD_BODY = "PHP Overridden Method Body";
  public static final String PHP_IMPLEMENTED_METHOD_BODY = "PHP Implemented Method Body";

  public static final String FUNCTION_KEYWORD = "function";
  public static final String DEFAULT_GETTER_PREFIX = "get";
  public static final String DEFAULT_SETTER_PREFIX = "set";

  public static final String CALL_METHOD_NAME = "__call";

  public static final String NULL_CONST_NAME = "null";
  public static final String TRUE_CONST_NAME = "true";
  public static final String FALSE_CONST_NAME = "false";

  private static final Logger LOG = Logger.getInstance(PhpCodeUtil.class);

  private PhpCodeUtil() {
  }


  /**
   * Passing a null default body means the body is always filled from a code template.
   */
  public static String createOverridingMethodText(PhpClass targetClass, Method method, PhpDocCreationOption docCreationOption) {
    return createOverridingMethodText(targetClass, method, null, docCreationOption);
  }

  /**
   * A null doc comment makes the parameters get rebuilt from their declared types and lets a
   * return type be appended.
   */
  public static @NotNull String createOverridingMethodText(PhpClass targetClass,
                                                          Method method,
                                                          @Nullable String defaultBody,
                                                          PhpDocCreationOption docCreationOption) {
    return createOverridingMethodText(targetClass, method, defaultBody, docCreationOption, null);
  }

  /**
   * Drops all type information: each Parameter becomes just "$name", so default values go too, and
   * no return type is written. For example "?int $a = 1" becomes "$a". Unlike the class-aware
   * variant, constructors get no special handling.
   */
  public static String createOverridingMethodTextWithoutTypeDeclarations(Method method, @Nullable String defaultBody, PhpDocCreationOption docCreationOption) {
    StringBuilder sb = new StringBuilder();
    sb.append(StringUtil.notNullize(getCommentText(method, docCreationOption)));
    appendModifiersExceptAbstract(method, sb);
    sb.append(FUNCTION_KEYWORD).append(" ");
    sb.append(method.getName());
    sb.append("(").append(getParametersTextWithoutTypeDeclarations(method)).append(")");

    appendMethodBody(method, defaultBody, sb);

    return sb.toString();
  }

  /**
   * When docComment is non-null, parameters are copied verbatim and no return type is added;
   * otherwise both are regenerated for the target class.
   */
  public static @NotNull String createOverridingMethodText(PhpClass targetClass, Method method,
                                                          @Nullable String defaultBody,
                                                          PhpDocCreationOption docCreationOption,
                                                          @Nullable PhpDocComment docComment) {
    // Constructors are first handed to the constructor generator; a null result (including an
    // invalid template) falls through, so the constructor is then built like any other method.
    if (method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
      String constructorText = createOverridingConstructorText(targetClass, method, docCreationOption);
      if (constructorText != null) return constructorText;
    }

    StringBuilder sb = new StringBuilder();
    // notNullize turns a missing comment into an empty prefix, so NONE and failed lookups just
    // emit no doc block.
    sb.append(StringUtil.notNullize(getCommentText(method, docCreationOption)));

    appendMethodSignature(method, targetClass, docComment, sb);

    appendMethodBody(method, defaultBody, sb);

    return sb.toString();
  }

  /**
   * Emits "modifiers function name(params)" and, only when no doc comment was supplied and a
   * return type exists, " : type".
   */
  private static void appendMethodSignature(Method method,
                                            PhpClass targetClass,
                                            @Nullable PhpDocComment docComment,
                                            StringBuilder sb) {
    appendModifiersExceptAbstract(method, sb);
    sb.append(FUNCTION_KEYWORD).append(" ");
    sb.append(method.getName());
    sb.append("(").append(getParametersText(method, docComment)).append(")");

    // Non-strict lookup, so the target class itself counts if it is a scope holder; FQN return
    // types of doc-declared methods are shortened relative to this scope.
    PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(targetClass, PhpScopeHolder.class, false);
    String returnTypeText = getReturnTypeText(method, scopeHolder);
    if (docComment == null && !StringUtil.isEmpty(returnTypeText)) {
      sb.append(" : ");
      // self and parent are rewritten because, written inside the target class, they would refer
      // to a different class than in the original declaration.
      sb.append(getOverriddenReturnTypeText(returnTypeText, method.getContainingClass(), targetClass));
    }
  }

  /**
   * Methods declared by a doc tag have no PSI return declaration, so their inferred type is used,
   * with mixed removed when the project level does not support it and FQNs shortened. Real methods
   * copy their declared return type text as written, or give null when there is none.
   */
  private static @Nullable String getReturnTypeText(Method method, PhpScopeHolder scopeHolder) {
    if (method instanceof PhpDocMethod) {
      PhpType methodType = method.getType();
      if (!PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(method.getProject())) {
        methodType = methodType.filterMixed();
      }
      return getRelativizedType(scopeHolder, methodType.toString());
    }
    else {
      PhpReturnType typeDeclaration = (PhpReturnType)method.getTypeDeclaration();
      return typeDeclaration != null ? typeDeclaration.getText() : null;
    }
  }

  private static String getParametersText(@Nullable Function function, @Nullable PhpDocComment docComment) {
    ParameterList parameterList = PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);
    if (parameterList == null) {
      return "";
    }
    if (docComment != null) {
      // parameters are kept as written when a doc comment is given
      return parameterList.getText();
    }

    // Each parameter is regenerated by paramToString and the pieces are joined by a bare comma.
    String parametersText = StreamEx.of(parameterList.getParameters()).map(PhpCodeUtil::paramToString).joining(",");
    // Same trailing-comma rule as in getParametersTextWithoutTypeDeclarations below.
    return PhpFunctionCodeGenerator.useTrailingCommaInParametersList(function) ? parametersText + "," : parametersText;
  }

  private static @NotNull String getParametersTextWithoutTypeDeclarations(@Nullable Function function) {
    ParameterList parameterList = PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);
    if (parameterList == null) {
      return "";
    }

    StringJoiner parametersText = new StringJoiner(",");
    for (PsiElement parameter : parameterList.getParameters()) {
      if (parameter instanceof Parameter) {
        parametersText.add("$" + ((Parameter)parameter).getName());
      }
      else {
        parametersText.add(parameter.getText());
      }
    }
    // Appending "," after the joined text produces a single trailing comma. For example, "$a,$b"
    // becomes "$a,$b,". With no parameters it becomes ",".
    return PhpFunctionCodeGenerator.useTrailingCommaInParametersList(function) ? parametersText.toString() + "," : parametersText.toString();
  }

  /**
   * Only a Parameter with a non-empty declared type is rebuilt; untyped parameters and other list
   * children are returned as written. The type is globalized, stripped of null, unknown and (if
   * unsupported) mixed, converted for plural or variadic use, shortened to the use scope and
   * joined into one hint.
   */
  public static @NotNull String paramToString(@NotNull PsiElement parameter) {
    if (parameter instanceof Parameter) {
      Parameter baseParam = (Parameter)parameter;
      PhpType declaredType = baseParam.getDeclaredType().global(parameter.getProject());
      if (!declaredType.isEmpty()) {
        boolean variadic = baseParam.isVariadic();
        // Nullability is recorded before filterNull removes the null type; createParameterText
        // later restores it as a leading "?" or a trailing "|null".
        boolean nullable = declaredType.unpluralize().getTypes().stream().anyMatch(PhpType::isNull);
        declaredType = declaredType.filterNull().filterUnknown();
        if (!PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(parameter.getProject())) {
          declaredType = declaredType.filterMixed();
        }
        PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(parameter);
        // mapNotNull discards every type for which the conversion returns null, for example a
        // non-plural type on a variadic parameter.
        List<String> types = ContainerUtil.mapNotNull(declaredType.getTypes(), type -> convertPluralTypesToParameterTypeHints(type, variadic));
        types = ContainerUtil.map(types, type -> getRelativizedType(scope, type));
        // Multiple types are allowed here, so a union type is kept when supported and only the
        // first type otherwise.
        return createParameterText(baseParam, getTypeHintString(parameter.getProject(), true, types), variadic, nullable);
      }
    }
    return parameter.getText();
  }

  /**
   * Only strings that are fully qualified names are shortened via createQualifiedName; with a null
   * scope or a relative name the text is returned unchanged.
   */
  private static @NotNull String getRelativizedType(@Nullable PhpPsiElement scope, @NotNull String type) {
    return scope != null && PhpLangUtil.isFqn(type) ? PhpCodeInsightUtil.createQualifiedName(scope, type) : type;
  }

  /**
   * Assembles the parts in this order: "?", type, "|null", space, "&", "...", "$name", " =
   * default". For example, type "int|string", nullable, union types supported gives
   * "int|string|null $x". A nullable "int" with nullables supported gives "?int $x".
   */
  private static @NotNull String createParameterText(@NotNull Parameter parameter, @Nullable String type, boolean variadic, boolean nullable) {
    StringBuilder result = new StringBuilder();

    // A "|" can only come from getTypeHintString when union types are supported, and the feature
    // is checked again here.
    boolean isUnionType = type != null && type.contains("|") && PhpLanguageFeature.UNION_TYPES.isSupported(parameter.getProject());
    if (nullable && !isUnionType && PhpLanguageFeature.NULLABLES.isSupported(parameter.getProject())) {
      result.append("?");
    }
    boolean isVariadicAllowed = PhpLanguageFeature.VARIADIC_FUNCTIONS.isSupported(parameter.getProject());
    // Without variadic support the parameter is written as a plain array-typed parameter, and
    // "..." is not emitted below.
    type = variadic && !isVariadicAllowed ? PhpType.ARRAY.toString() : type;
    if (type != null) {
      result.append(type);
      if (isUnionType && nullable) {
        result.append("|null");
      }
      result.append(" ");
    }
    if (parameter.isPassByRef()) {
      result.append("&");
    }
    if (variadic && isVariadicAllowed) {
      result.append("...");
    }
    result.append("$").append(parameter.getName());
    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      result.append(" = ").append(defaultValue.getText());
    }
    return result.toString();
  }

  /**
   * A plural type becomes the array type for an ordinary parameter. For a variadic one the "[]" is
   * trimmed to get the element type, so "\Foo[]" gives "\Foo", while a null element type gives
   * null. A non-plural type is kept for ordinary parameters and dropped (null) for variadic ones.
   */
  private static @Nullable String convertPluralTypesToParameterTypeHints(@NotNull String typeString, boolean variadic) {
    if (PhpType.isPluralType(typeString)) {
      if (variadic) {
        String unpluralized = StringUtil.trimEnd(typeString, "[]");
        return unpluralized.equals("\\null") ? null : unpluralized;
      }
      return PhpType.ARRAY.toString();
    }
    return !variadic ? typeString : null;
  }

  /**
   * With a use scope available, "self" becomes a qualified name of the class that declared the
   * method, and "parent" becomes its superclass name. "parent" stays as is when that class has no
   * super FQN or no resolved superclasses. Any other text, or a missing containing class or scope,
   * is returned unchanged.
   */
  private static @NotNull String getOverriddenReturnTypeText(@NotNull String returnType,
                                                            @Nullable PhpClass containingClass,
                                                            @NotNull PhpClass targetClass) {
    if (containingClass != null) {
      PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(targetClass);
      if (scope != null) {
        if ("self".equals(returnType)) {
          return PhpCodeInsightUtil.createQualifiedName(scope, containingClass.getFQN());
        }
        if ("parent".equals(returnType)) {
          String superFQN = containingClass.getSuperFQN();
          if (superFQN == null || containingClass.getSuperClasses().isEmpty()) {
            return returnType;
          }
          return PhpCodeInsightUtil.createQualifiedName(scope, superFQN);
        }
      }
    }
    return returnType;
  }

  /**
   * Walks the modifier list's children, skipping whitespace, and copies each modifier token except
   * abstract followed by a space, keeping the written order. For example "abstract protected
   * static" yields "protected static ". Non-modifier children are ignored.
   */
  private static void appendModifiersExceptAbstract(Method method, StringBuilder sb) {
    final PsiElement modifierList = PhpPsiUtil.getChildByCondition(method, PhpModifierList.INSTANCEOF);

    for (PsiElement modifier = modifierList != null ? modifierList.getFirstChild() : null; modifier != null; modifier = PhpPsiUtil.getNextSiblingIgnoreWhitespace(
      modifier, true)) {
      final IElementType elementType = modifier.getNode().getElementType();

      if (PhpFormatterUtil.isModifier(elementType) && elementType != PhpTokenTypes.kwABSTRACT) {
        sb.append(modifier.getText()).append(" ");
      }
    }
  }

  /**
   * Always wraps the body as "{", newline, body, newline, "}". Doc-declared methods and methods
   * with a body get no body at all inside a trait. Elsewhere they get the overridden template when
   * non-abstract and not in the \___PHPSTORM_HELPERS\object class, and the implemented template
   * otherwise. Bodiless methods such as interface or abstract declarations always get the
   * implemented template.
   */
  private static void appendMethodBody(Method method, @Nullable String defaultBody, StringBuilder sb) {
    sb.append("{");
    PhpClass containingClass = method.getContainingClass();
    if (method instanceof PhpDocMethod || PhpPsiUtil.getChildOfType(method, PhpElementTypes.ANY_GROUP_STATEMENT) != null) {
      if (containingClass == null || !containingClass.isTrait()) {
        if (!method.isAbstract() && (containingClass == null || !"\\___PHPSTORM_HELPERS\\object".equals(containingClass.getFQN()))) {
          sb.append("\n ").append(getOverridingMethodBody(method, false, defaultBody));
        }
        else {
          sb.append("\n ").append(getOverridingMethodBody(method, true, defaultBody));
        }
      }
    } else {
      sb.append("\n ").append(getOverridingMethodBody(method, true, defaultBody));
    }
    sb.append("\n}");
  }

  /**
   * The generator builds a constructor for the target class taking the original method's
   * parameters and returns its doc comment and method. With the DEFAULT option the generator's doc
   * comment is kept; otherwise the original method's comment is chosen by getCommentText. A null
   * generator result or an invalid template yields null so the caller falls back.
   */
  private static @Nullable String createOverridingConstructorText(@NotNull PhpClass targetClass, Method method, PhpDocCreationOption docOption) {
    try {
      Pair<PhpDocComment, Method> result = new PhpConstructorGenerator(targetClass).withParameters(Arrays.asList(method.getParameters())).createConstructor();
      if (result == null) {
        return null;
      }
      StringBuilder sb = new StringBuilder();
      if (PhpDocCreationOption.DEFAULT.equals(docOption)) {
        if (result.first != null) {
          sb.append(result.first.getText()).append('\n');
        }
      }
      else {
        String constructorComment = getCommentText(method, docOption);
        if (constructorComment != null) {
          sb.append(constructorComment).append('\n');
        }
      }
      sb.append(result.second.getText());
      return sb.toString();
    }
    catch (PhpInvalidTemplateException ignored) {
      LOG.error("Invalid constructor template");
    }
    return null;
  }

  @Nullable
  private static  String getCommentText(@NotNull Method method, PhpDocCreationOption option) {
    PhpDocComment comment = method.getDocComment();

    switch (option) {
      case NONE: {
        return null;
      }

      case COPY_ALWAYS:
      case COPY_IF_ABSTRACT: {
        if (option == PhpDocCreationOption.COPY_IF_ABSTRACT && !method.isAbstract()) {
          break;
        }
        if (comment != null) {
          return comment.getText().replaceAll("\\n.*@abstract.*\\n", "\n");
        }
        break;
      }

      case INHERIT: {
        if (comment != null) {
          return "/**\n* @inheritDoc\n*/";
        }
        break;
      }

      // DEFAULT is the last case, so there is no fall-through; an invalid method or a null
      // generated comment ends in the final return null.
      case DEFAULT: {
        if (method.isValid()) {
          comment = PhpDocCommentGenerator.constructDocComment(method.getProject(), method, false);
          if (comment != null) {
            return comment.getText();
          }
        }
      }
    }
    return null;
  }


  /**
   * A caller-supplied body is returned verbatim and wins over any template; otherwise the template
   * chosen by isImplementing is filled with NAME, PARAM_LIST and RETURN.
   */
  private static String getOverridingMethodBody(Method method,
                                                boolean isImplementing,
                                                @Nullable String defaultBody) {
    if (defaultBody != null) return defaultBody;

    return getCodeTemplate(isImplementing ? PhpCodeUtil.PHP_IMPLEMENTED_METHOD_BODY : PhpCodeUtil.PHP_OVERRIDDEN_METHOD_BODY,
                           getOverridingMethodAttributes(method),
                           method.getProject());

  }

  /**
   * For parameters a and b, PARAM_LIST is "$a,$b" with no spaces, and an empty list gives "".
   * RETURN is "return" when a return statement appears anywhere in the method's PSI subtree, else
   * "".
   */
  private static Properties getOverridingMethodAttributes(Method method) {
    Properties attributes = new Properties();
    StringBuilder paramList = new StringBuilder();

    Parameter[] params = method.getParameters();

    for (int i = 0; i < params.length; i++) {
      paramList.append("$").append(params[i].getName());
      if (i < params.length - 1) paramList.append(',');
    }

    attributes.setProperty("NAME", method.getName());
    attributes.setProperty("PARAM_LIST", paramList.toString());
    attributes.setProperty("RETURN", containsElement(method, PhpElementTypes.RETURN) ? "return" : "");

    return attributes;
  }


  /**
   * Recursive depth-first search over every descendant, stopping at the first element of the given
   * type.
   */
  private static boolean containsElement(PsiElement parent, IElementType eType) {
    for (PsiElement currChild = parent.getFirstChild(); currChild != null; currChild = currChild.getNextSibling()) {
      if (PhpPsiUtil.isOfType(currChild, eType) || containsElement(currChild, eType)) return true;
    }
    return false;
  }

  /**
   * Strict ancestor test: it starts from element's parent, so an element is not considered to
   * belong to itself. element must be non-null.
   */
  public static boolean belongsTo(PsiElement element, PsiElement parent) {
    PsiElement currParent = element;
    while ((currParent = currParent.getParent()) != null) {
      if (currParent == parent) return true;
    }
    return false;
  }

  public static @Nullable Method createMethodFromTemplate(PhpClass phpClass, Project project, String template) {
    return createMethodFromTemplate(project, phpClass.isInterface(), template);
  }

  /**
   * The method text is wrapped in a throwaway class or interface named c so the parser accepts it,
   * and the first Method parsed from that text is returned. The result may be null.
   */
  public static @Nullable Method createMethodFromTemplate(Project project, boolean isInterface, String template) {
    final String classKeyword = isInterface ? "interface" : "class";
    String classTemplate = classKeyword + " c { " + template + "}";

    return PhpPsiElementFactory.createFromText(project, Method.class, classTemplate);
  }

  /**
   * Same wrapping as createMethodFromTemplate, but the whole wrapper class is returned instead of
   * one method.
   */
  public static @Nullable PhpClass createClassFromMethodTemplate(PhpClass phpClass, Project project, String template) {
    final String classKeyword = phpClass.isInterface() ? "interface" : "class";
    String classTemplate = classKeyword + " c { " + template + "}";

    return PhpPsiElementFactory.createFromText(project, PhpClass.class, classTemplate);
  }


  /**
   * Each underscore is dropped and the character after it is upper-cased, as is the first
   * character; all others are kept as they are. For example "foo_bar" gives "FooBar", "FOO_bar"
   * gives "FOOBar", and "a__" gives "A".
   */
  public static String camelCaps(String name) {
    StringBuilder strBuf = new StringBuilder();
    boolean capitalize = true;
    char[] cArr = name.toCharArray();
    for (char c : cArr) {
      if (c == '_') {
        capitalize = true;
        continue;
      }

      if (capitalize) {
        strBuf.append(StringUtil.toUpperCase(String.valueOf(c)));
        capitalize = false;
      }
      else {
        strBuf.append(c);
      }
    }
    return strBuf.toString();
  }

  /**
   * Without attributes the raw template text is returned. If filling the attributes throws
   * IOException, the raw text is returned too, with its placeholders left unresolved.
   */
  public static String getCodeTemplate(String templateName, @Nullable Properties attributes, Project project) {
    FileTemplate fileTemplate = FileTemplateManager.getInstance(project).getCodeTemplate(templateName);
    if (attributes == null) {
      return fileTemplate.getText();
    }
    try {
      return fileTemplate.getText(attributes);
    }
    catch (IOException e) {
      return fileTemplate.getText();
    }
  }

  public static @NotNull String getTypeHint(@NotNull Field field, @Nullable PhpPsiElement scopeForUseOperator) {
    PhpDocComment docComment = field.getDocComment();
    PhpTypedElement source = field;
    if (docComment != null && !(field instanceof PhpDocProperty)) {
      PhpDocParamTag varTag = docComment.getVarTag();
      if (varTag != null) {
        source = varTag;
      }
    }
    PhpType type = source.getType();
    if (PhpTypeSignatureKey.POLYMORPHIC_CLASS.isSigned(type.toString())) {
      type = new PhpType().add("self");
    }
    String typeHint = PhpDocUtil.getTypePresentation(source.getProject(), type, scopeForUseOperator);
    return typeHint == null || typeHint.isEmpty() ? MIXED_TYPE_HINT : typeHint;
  }

  public static final String MIXED_TYPE_HINT = "mixed";
  public static final String BOOL_TYPE_HINT = "bool";

  public static @Nullable String getVarDocComment(PsiElement target, Project project, @NotNull String typeTag) {
    if (target == null || target.getNode() == null) {
      return null;
    }
    final StringBuilder commentBuf = new StringBuilder();
    commentBuf.append(typeTag);
    if (PhpPsiUtil.isOfType(target, PhpElementTypes.CLASS_FIELDS, PhpElementTypes.CLASS_CONSTANTS)) {
      final Field field = PsiTreeUtil.getChildOfType(target, Field.class);

      if (field == null) {
        return null;
      }

      PhpType type = PhpDocCommentGenerator.globalPreserving$This(field.getType(), field);
      PhpTypeDeclaration typeDeclaration = field.getTypeDeclaration();
      final String fieldType = PhpDocUtil.getTypePresentation(project,
                                                              type,
                                                              PhpCodeInsightUtil.findScopeForUseOperator(field),
                                                              typeDeclaration);
      if (!fieldType.isEmpty()) {
        commentBuf.append(' ').append(fieldType);
      }
    }
    else {
      Statement expr;
      if (target instanceof GroupStatement) {
        expr = PsiTreeUtil.getChildOfType(target, Statement.class);
        if (expr == null) {
          return null;
        }
      }
      else if (!(target instanceof Statement)) {
        return null;
      }
      else {
        expr = (Statement)target;
      }

      if (expr instanceof ForeachStatement) {
        // A foreach with no declared variables falls through and yields the bare tag.
        final List<PsiElement> declarations = PhpPsiUtil.getChildren(expr, element -> element instanceof Variable && ((Variable)element).isDeclaration());
        if (!declarations.isEmpty()) {
          if (declarations.size() == 1) {
            final PsiElement variable = declarations.get(0);
            final PsiReference ref;

            if (variable == null || (ref = variable.getReference()) == null) {
              return null;
            }
            commentBuf.append("  ").append(ref.getCanonicalText());
          }
          else {
            // With several declarations each variable gets its own "\n* " line. For tag "@var" and
            // variables k and v the buffer grows "@var", then "\n* @var", then "\n* @var  k", and
            // ends as "\n* @var  k\n* @var  v" (names as canonical reference text).
            boolean isFirst = true;
            commentBuf.insert(0, "\n* ");
            for (final PsiElement variable : declarations) {
              if (!isFirst) {
                commentBuf.append("\n* ").append(typeTag);
              }
              final PsiReference ref;
              if (variable != null && (ref = variable.getReference()) != null) {
                commentBuf.append("  ").append(ref.getCanonicalText());
                isFirst = false;
              }
              else {
                return null;
              }
            }
          }
        }
      }
      else {
        // Only a statement whose first PSI child is an assignment is handled; its variable's
        // reference supplies the name.
        PsiElement assignment = expr.getFirstPsiChild();
        if (assignment == null || !PhpPsiUtil.isOfType(assignment, PhpElementTypes.ASSIGNMENT_EXPRESSION)) {
          return null;
        }
        final PsiElement variable = ((AssignmentExpression)assignment).getVariable();
        final PsiReference ref;

        if (variable == null || (ref = variable.getReference()) == null) {
          return null;
        }
        commentBuf.append("  ").append(ref.getCanonicalText());
      }
    }
    return commentBuf.toString();
  }


  /**
   * Does nothing for invalid elements. Otherwise it opens the containing file by path and moves
   * the caret to the element's offset, centered, in whichever text editor is selected afterwards.
   * It asserts that the file exists and, outside unit-test mode, that an editor is selected.
   */
  public static void openRelatedFile(Project project, PsiElement element) {
    if (!element.isValid()) return;

    VirtualFile file = element.getContainingFile().getVirtualFile();

    assert file != null;

    OpenFileAction.openFile(file.getPath(), project);

    Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
    assert ApplicationManager.getApplication().isUnitTestMode() || (editor != null);

    if (editor != null) {
      editor.getCaretModel().moveToOffset(element.getTextOffset());
      editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }
  }

  /**
   * @param phpClass testing target
   * @param target   method of interface
   * @return is <code>phpClass</code> implements interface method or extends abstract superclass method
   */
  public static boolean isImplemented(@Nullable PhpClass phpClass, @NotNull Method target) {
    // Interfaces and classes accepted by PhpLangUtil.isObject never count. Otherwise a method with
    // the same name must be found on the class and must not be abstract.
    if (phpClass == null || phpClass.isInterface() || PhpLangUtil.isObject(phpClass)) {
      return false;
    }
    final Method method = phpClass.findMethodByName(target.getName());
    return method != null && !method.isAbstract();
  }

  /**
   * @param project            project to check union types
   * @param allowMultipleTypes treat type as multi-type
   * @param typeHints          types for type hint
   * @return type hint string for any language version
   */
  public static @Nullable String getTypeHintString(@NotNull Project project,
                                                   boolean allowMultipleTypes,
                                                   Collection<String> typeHints) {
    // For ["int", "string"] this gives "int|string" with union types supported, and "int" without.
    // With allowMultipleTypes false it gives null, since getOnlyItem needs exactly one item. An
    // empty collection gives "" with union support and null otherwise.
    if (allowMultipleTypes) {
      if (PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
        return String.join("|", ArrayUtil.toStringArray(typeHints));
      }
      return ContainerUtil.getFirstItem(typeHints);
    }
    return ContainerUtil.getOnlyItem(typeHints);
  }
}
