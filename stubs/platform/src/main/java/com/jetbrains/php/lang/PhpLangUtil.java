// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Rules of the PHP language about names: how they compare, which are reserved, and the special ones. */
public final class PhpLangUtil {
  /** The class every class of the PHP stubs implicitly extends. */
  private static final String OBJECT_CLASS = "\\___PHPSTORM_HELPERS\\object";
  private static final Set<String> RESERVED_CLASS_NAMES =
    Set.of("bool", "false", "float", "int", "null", "string", "true", "void", "iterable", "object", "mixed", "never", "resource",
           "numeric", "self", "parent", "static");
  private static final Set<String> KEYWORDS =
    Set.of("abstract", "and", "array", "as", "break", "callable", "case", "catch", "class", "clone", "const", "continue", "declare",
           "default", "do", "echo", "else", "elseif", "empty", "enddeclare", "endfor", "endforeach", "endif", "endswitch", "endwhile",
           "eval", "exit", "extends", "final", "finally", "fn", "for", "foreach", "function", "global", "goto", "if", "implements",
           "include", "include_once", "instanceof", "insteadof", "interface", "isset", "list", "match", "namespace", "new", "or",
           "print", "private", "protected", "public", "require", "require_once", "return", "static", "switch", "throw", "trait",
           "try", "unset", "use", "var", "while", "xor", "yield");
  private static final Set<String> MAGIC_METHODS =
    Set.of("__construct", "__destruct", "__call", "__callstatic", "__get", "__set", "__isset", "__unset", "__sleep", "__wakeup",
           "__serialize", "__unserialize", "__tostring", "__invoke", "__set_state", "__clone", "__debuginfo");
  private static final Set<String> SUPER_GLOBALS =
    Set.of("GLOBALS", "_SERVER", "_GET", "_POST", "_FILES", "_COOKIE", "_SESSION", "_REQUEST", "_ENV", "http_response_header", "argc",
           "argv");
  private static final Set<String> BUILT_IN_CONSTANTS = Set.of("true", "false", "null");

  private PhpLangUtil() {
  }

  /** The fully qualified name as shown to the user: without the leading backslash. */
  public static String toPresentableFQN(String fqn) {
    return fqn != null && fqn.startsWith("\\") ? fqn.substring(1) : fqn;
  }

  public static boolean isFqn(String name) {
    return name != null && name.startsWith("\\");
  }

  public static String toFQN(String name) {
    return isFqn(name) ? name : "\\" + name;
  }

  /** The name without its leading and trailing backslashes. */
  public static String toName(String name) {
    String result = name.startsWith("\\") ? name.substring(1) : name;
    return result.endsWith("\\") ? result.substring(0, result.length() - 1) : result;
  }

  /** The last part of a qualified name. */
  public static String toShortName(String name) {
    return name == null ? null : name.substring(name.lastIndexOf('\\') + 1);
  }

  /** The namespace that holds the name, "\" for the global one. */
  public static String getParentNamespaceFQN(String fqn) {
    String name = fqn.endsWith("\\") && fqn.length() > 1 ? fqn.substring(0, fqn.length() - 1) : fqn;
    int last = name.lastIndexOf('\\');
    return last <= 0 ? "\\" : name.substring(0, last);
  }

  /** Joins a namespace and a name with one backslash between them. */
  public static String concat(String namespace, String name) {
    if (namespace.endsWith("\\")) return name.startsWith("\\") ? namespace + name.substring(1) : namespace + name;
    return name.startsWith("\\") ? namespace + name : namespace + "\\" + name;
  }

  public static boolean isGlobalNamespaceFQN(String fqn) {
    return "\\".equals(fqn);
  }

  public static boolean isGlobalNamespaceName(String name) {
    return name == null || name.isEmpty() || "\\".equals(name);
  }

  public static boolean equals(CharSequence first, CharSequence second) {
    return first == null ? second == null : second != null && first.toString().contentEquals(second);
  }

  public static boolean equalsIgnoreCase(CharSequence first, CharSequence second) {
    return first == null ? second == null : second != null && first.toString().equalsIgnoreCase(second.toString());
  }

  private static String withoutLeadingSlash(CharSequence name) {
    String s = name.toString();
    return s.startsWith("\\") ? s.substring(1) : s;
  }

  private static String withoutDollar(CharSequence name) {
    String s = name.toString();
    return s.startsWith("$") ? s.substring(1) : s;
  }

  /** Class names ignore case and the leading backslash. */
  public static boolean equalsClassNames(CharSequence first, CharSequence second) {
    return first != null && second != null && withoutLeadingSlash(first).equalsIgnoreCase(withoutLeadingSlash(second));
  }

  public static boolean equalsNamespaceNames(CharSequence first, CharSequence second) {
    return equalsClassNames(first, second);
  }

  public static boolean equalsFunctionNames(CharSequence first, CharSequence second) {
    return equalsClassNames(first, second);
  }

  public static boolean equalsMethodNames(CharSequence first, CharSequence second) {
    return equalsIgnoreCase(first, second);
  }

  /** Variable names are case-sensitive; a leading "$" does not count. */
  public static boolean equalsVariableNames(CharSequence first, CharSequence second) {
    return first != null && second != null && withoutDollar(first).equals(withoutDollar(second));
  }

  public static boolean equalsParameterNames(CharSequence first, CharSequence second) {
    return equalsVariableNames(first, second);
  }

  public static boolean equalsFieldNames(CharSequence first, CharSequence second) {
    return equalsVariableNames(first, second);
  }

  public static boolean equalsConstantNames(CharSequence first, CharSequence second) {
    return equals(first, second);
  }

  public static boolean equalsClassConstantNames(CharSequence first, CharSequence second) {
    return equals(first, second);
  }

  /** Whether the class is the one every class of the PHP stubs extends. */
  public static boolean isObject(Object aClass) {
    return aClass instanceof PhpClass && OBJECT_CLASS.equalsIgnoreCase(((PhpClass)aClass).getFQN());
  }

  /** Whether the name is that of {@code $this}. */
  public static boolean isThisReference(String name) {
    return "this".equals(name);
  }

  public static boolean isThisReference(CharSequence name) {
    return name != null && "this".contentEquals(name);
  }

  public static boolean isThisReference(PsiElement element) {
    return element instanceof Variable && "this".equals(((Variable)element).getName());
  }

  private static boolean isClassReferenceNamed(PsiElement element, String name) {
    return element instanceof ClassReference && name.equalsIgnoreCase(((ClassReference)element).getName());
  }

  public static boolean isSelfReference(PsiElement element) {
    return isClassReferenceNamed(element, "self");
  }

  public static boolean isParentReference(PsiElement element) {
    return isClassReferenceNamed(element, "parent");
  }

  public static boolean isStaticReference(PsiElement element) {
    return isClassReferenceNamed(element, "static");
  }

  /** self, static and parent. */
  public static boolean isClassNameSpecial(String name) {
    return name != null && (name.equalsIgnoreCase("self") || name.equalsIgnoreCase("static") || name.equalsIgnoreCase("parent"));
  }

  private static boolean isConstantNamed(PsiElement element, String name) {
    return element instanceof ConstantReference && name.equalsIgnoreCase(((ConstantReference)element).getName());
  }

  public static boolean isTrue(PsiElement element) {
    return isConstantNamed(element, "true");
  }

  public static boolean isFalse(PsiElement element) {
    return isConstantNamed(element, "false");
  }

  public static boolean isNull(PsiElement element) {
    return isConstantNamed(element, "null");
  }

  public static boolean isPhpReservedClassName(String name) {
    return name != null && RESERVED_CLASS_NAMES.contains(toShortName(name).toLowerCase(Locale.ROOT));
  }

  public static boolean isPhpReservedKeyword(String name) {
    return name != null && KEYWORDS.contains(name.toLowerCase(Locale.ROOT));
  }

  /** Names a field may not have: "this". */
  public static boolean isPhpReservedFieldName(String name) {
    return "this".equals(name);
  }

  public static boolean isPhpIdentifier(String name) {
    return name != null && name.matches("[a-zA-Z_\\x80-\\uffff][a-zA-Z0-9_\\x80-\\uffff]*");
  }

  public static boolean isMagicMethod(String name) {
    return name != null && MAGIC_METHODS.contains(name.toLowerCase(Locale.ROOT));
  }

  public static boolean isNewStyleConstructor(String name) {
    return "__construct".equalsIgnoreCase(name);
  }

  public static boolean isMagicMethod(CharSequence name) {
    return name != null && isMagicMethod(name.toString());
  }

  public static boolean isNewStyleConstructor(CharSequence name) {
    return name != null && isNewStyleConstructor(name.toString());
  }

  public static boolean isSuperGlobal(String name) {
    return name != null && SUPER_GLOBALS.contains(name.startsWith("$") ? name.substring(1) : name);
  }

  public static boolean isBuiltInConstant(String name) {
    return name != null && BUILT_IN_CONSTANTS.contains(name.toLowerCase(Locale.ROOT));
  }

  public static boolean isBuiltInConstant(CharSequence name) {
    return name != null && isBuiltInConstant(name.toString());
  }

  /** Whether the reference names a constant PHP defines itself, such as {@code PHP_EOL}. */
  public static boolean isBuiltInConstant(com.jetbrains.php.lang.psi.elements.ConstantReference reference) {
    return reference != null && isBuiltInConstant(reference.getName());
  }

  /** Whether the built-in type may be written as a parameter's type at the project's language level. */
  public static boolean isParameterTypeHint(String name, Project project) {
    String type = name.toLowerCase(Locale.ROOT);
    switch (type) {
      case "array", "callable", "self": return true;
      case "bool", "float", "int", "string": return PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(project);
      case "iterable": return PhpLanguageFeature.ITERABLE_TYPE_HINT.isSupported(project);
      case "object": return PhpLanguageFeature.OBJECT_TYPE_HINT.isSupported(project);
      case "mixed": return PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project);
      default: return false;
    }
  }

  /** Whether the built-in type may be written as a return type: the parameter types, void and static. */
  public static boolean isReturnTypeHint(String name, Project project) {
    String type = name.toLowerCase(Locale.ROOT);
    if (type.equals("void")) return PhpLanguageFeature.RETURN_VOID.isSupported(project);
    if (type.equals("static")) return PhpLanguageFeature.STATIC_RETURN_TYPE_HINT.isSupported(project);
    return isParameterTypeHint(name, project);
  }

  /** Whether the built-in name is a type at the project's language level, so it names no class. */
  public static boolean isSpecialPrimitiveType(String name, Project project) {
    return PhpType.isPrimitiveType(name) && isParameterTypeHint(toShortName(name), project);
  }

  /** Whether the name may stand for a class of the project rather than a built-in type. */
  public static boolean mayBeReferenceToUserDefinedClass(String name, Project project) {
    return !isClassNameSpecial(toShortName(name)) && !isSpecialPrimitiveType(toFQN(name), project);
  }

  public static boolean isShortCircuitAndOperator(IElementType type) {
    return type == PhpTokenTypes.opAND || type == PhpTokenTypes.opLIT_AND;
  }

  public static boolean isShortCircuitOrOperator(IElementType type) {
    return type == PhpTokenTypes.opOR || type == PhpTokenTypes.opLIT_OR;
  }

  /** The classes of the fully qualified name declared in the element's own file. */
  public static List<PhpClass> getLocalClasses(PsiElement element, String fqn) {
    List<PhpClass> result = new ArrayList<>();
    PsiFile file = element.getContainingFile();
    if (file == null) return result;
    for (PhpClass aClass : PsiTreeUtil.findChildrenOfType(file, PhpClass.class)) {
      if (equalsClassNames(aClass.getFQN(), fqn)) result.add(aClass);
    }
    return result;
  }

  /** Field names every PHP object has without declaring them; PHP predefines none on objects of user classes. */
  public static final java.util.Set<String> PREDEFINED_DYNAMIC_FIELDS_SET = java.util.Set.of();

  public static boolean isSuperGlobal(CharSequence name) {
    return name != null && isSuperGlobal(name.toString());
  }
}
