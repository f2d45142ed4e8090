// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.While;

/** Helpers of the PHP code insight: scopes of use statements, qualified names, loops. */
public final class PhpCodeInsightUtil {
  public static final Condition<PsiElement> LOOP_STATEMENTS =
    element -> element instanceof For || element instanceof ForeachStatement || element instanceof While || element instanceof DoWhile;
  /** Operators whose operands may be regrouped without changing the result. */
  public static final TokenSet tsASSOCIATIVE_OPS =
    TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMUL, PhpTokenTypes.opCONCAT, PhpTokenTypes.opAND, PhpTokenTypes.opOR,
                    PhpTokenTypes.opBIT_AND, PhpTokenTypes.opBIT_OR, PhpTokenTypes.opBIT_XOR, PhpTokenTypes.opCOALESCE);

  private PhpCodeInsightUtil() {
  }

  /** Whether the expression's value is used: false for an expression that is a statement of its own, parentheses aside. */
  public static boolean isResultUsed(com.jetbrains.php.lang.psi.elements.PhpExpression expression) {
    PsiElement element = expression;
    PsiElement parent = element.getParent();
    while (parent instanceof com.jetbrains.php.lang.psi.elements.ParenthesizedExpression) {
      element = parent;
      parent = parent.getParent();
    }
    return !(parent instanceof com.jetbrains.php.lang.psi.elements.Statement && parent.getFirstChild() == element);
  }

  /** Whether the element is the constant {@code null}. */
  public static boolean isNull(PsiElement element) {
    return com.jetbrains.php.lang.PhpLangUtil.isNull(element);
  }

  /** Whether the reference is the field of that name read through the variable of that name, e.g. {@code $this->a}. */
  public static boolean isSameElementFieldReference(com.jetbrains.php.lang.psi.elements.FieldReference reference, CharSequence variableName,
                                                    CharSequence fieldName) {
    PsiElement classReference = reference.getClassReference();
    return classReference instanceof com.jetbrains.php.lang.psi.elements.Variable &&
           com.jetbrains.php.lang.PhpLangUtil.equalsVariableNames(((com.jetbrains.php.lang.psi.elements.Variable)classReference).getName(), variableName) &&
           com.jetbrains.php.lang.PhpLangUtil.equalsFieldNames(reference.getName(), fieldName);
  }

  /** Where the use statements that apply to the element stand: its namespace, else its file. */
  public static PhpPsiElement findScopeForUseOperator(PsiElement element) {
    PhpNamespace namespace = PsiTreeUtil.getParentOfType(element, PhpNamespace.class, false);
    if (namespace != null) return namespace;
    PsiElement file = element.getContainingFile();
    return file instanceof PhpFile ? (PhpFile)file : null;
  }

  /** The name that stands for the class in the scope: its alias when a use statement imports it, else the fully qualified name. */
  public static String createQualifiedName(PhpPsiElement scope, String fqn) {
    return createQualifiedName(scope, fqn, true, true);
  }

  /**
   * The name that stands for the class in the scope: with checkUses, the alias of a use statement that imports it; with
   * relativeToNamespace, the name relative to the scope's namespace when the class lies in it; else the fully qualified name.
   */
  public static String createQualifiedName(PhpPsiElement scope, String fqn, boolean checkUses, boolean relativeToNamespace) {
    if (scope == null) return fqn;
    if (checkUses) {
      for (PhpUseList list : PsiTreeUtil.getChildrenOfTypeAsList(scope, PhpUseList.class)) {
        for (PhpUse use : list.getDeclarations()) if (fqn.equalsIgnoreCase(use.getFQN())) return use.getName();
      }
    }
    if (relativeToNamespace && scope instanceof PhpNamespace && ((PhpNamespace)scope).getFQN() != null) {
      String prefix = ((PhpNamespace)scope).getFQN() + "\\";
      if (fqn.regionMatches(true, 0, prefix, 0, prefix.length()) && fqn.indexOf('\\', prefix.length()) < 0) {
        return fqn.substring(prefix.length());
      }
    }
    return fqn;
  }

  /** The value of a string literal without interpolation; null for one with variables in it. */
  public static String toString(StringLiteralExpression literal) {
    String contents = literal.getContents();
    if (literal.isSingleQuote()) return contents.replace("\\'", "'").replace("\\\\", "\\");
    if (contents.contains("$")) return null;
    return com.intellij.openapi.util.text.StringUtil.unescapeStringCharacters(contents);
  }

  /** Functions of PHP that change nothing and whose result depends only on their arguments. */
  private static final java.util.Set<String> STD_PURE_FUNCTIONS = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);

  static {
    STD_PURE_FUNCTIONS.addAll(java.util.List.of(
      "abs", "array_key_exists", "array_keys", "array_merge", "array_values", "ceil", "count", "explode", "floor", "implode",
      "in_array", "intdiv", "intval", "is_array", "is_bool", "is_callable", "is_float", "is_int", "is_null", "is_numeric",
      "is_object", "is_string", "lcfirst", "ltrim", "max", "min", "round", "rtrim", "sprintf", "str_contains", "str_ends_with",
      "str_repeat", "str_replace", "str_starts_with", "strlen", "strpos", "strtolower", "strtoupper", "substr", "trim", "ucfirst"));
  }

  /** The position of an argument among those of its call; -1 when it is no argument. */
  public static int getParameterIndex(PsiElement argument) {
    if (argument == null || !(argument.getParent() instanceof com.jetbrains.php.lang.psi.elements.ParameterList)) return -1;
    return java.util.Arrays.asList(((com.jetbrains.php.lang.psi.elements.ParameterList)argument.getParent()).getParameters()).indexOf(argument);
  }

  /** Whether the argument is spread into the call, {@code f(...$args)}. */
  public static boolean isUnpackedArgument(PsiElement argument) {
    if (argument == null) return false;
    PsiElement prev = argument.getPrevSibling();
    while (prev != null && prev.getText().isBlank()) prev = prev.getPrevSibling();
    return prev != null && "...".equals(prev.getText());
  }

  /** The types of what the reference resolves to in the file: classes by name, other elements by their type. */
  public static com.jetbrains.php.lang.psi.resolve.types.PhpType getLocalType(com.jetbrains.php.lang.psi.elements.PhpReference reference) {
    return getLocalType(reference, reference.resolveLocal());
  }

  /** The types of the targets: classes by name, other elements by their type. */
  public static com.jetbrains.php.lang.psi.resolve.types.PhpType getLocalType(PsiElement reference,
                                                                           java.util.Collection<? extends com.jetbrains.php.lang.psi.elements.PhpNamedElement> targets) {
    com.jetbrains.php.lang.psi.resolve.types.PhpType type = new com.jetbrains.php.lang.psi.resolve.types.PhpType();
    for (com.jetbrains.php.lang.psi.elements.PhpNamedElement target : targets) {
      if (target instanceof com.jetbrains.php.lang.psi.elements.PhpClass) type.add(target.getFQN());
      else type.add(target.getType());
    }
    return type;
  }

  public static boolean isStdPureFunction(com.jetbrains.php.lang.psi.elements.FunctionReference reference) {
    String name = reference.getName();
    return name != null && !(reference instanceof com.jetbrains.php.lang.psi.elements.MethodReference) && STD_PURE_FUNCTIONS.contains(name) &&
           (reference.getImmediateNamespaceName().isEmpty() || "\\".equals(reference.getImmediateNamespaceName()));
  }

  /** Whether a class of the type has the magic method, such as {@code __call}. */
  public static boolean hasMagicMethod(com.jetbrains.php.lang.psi.resolve.types.PhpType type, com.jetbrains.php.PhpIndex index, String magicMethod) {
    for (String fqn : type.getTypes()) {
      for (com.jetbrains.php.lang.psi.elements.PhpClass aClass : index.getAnyByFQN(fqn)) {
        if (aClass.findMethodByName(magicMethod) != null) return true;
      }
    }
    return false;
  }

  /**
   * Whether the variable (or the array or field it is part of) is a parameter passed by reference, or, with global,
   * a variable that a {@code global} statement brings in.
   */
  public static boolean isPassByRefParameter(PsiElement element, boolean global) {
    PsiElement base = element;
    while (base instanceof com.jetbrains.php.lang.psi.elements.ArrayAccessExpression) base = ((com.jetbrains.php.lang.psi.elements.ArrayAccessExpression)base).getValue();
    if (!(base instanceof com.jetbrains.php.lang.psi.elements.Variable)) return false;
    for (PsiElement target : ((com.jetbrains.php.lang.psi.elements.Variable)base).resolveLocal()) {
      if (target instanceof com.jetbrains.php.lang.psi.elements.Parameter && ((com.jetbrains.php.lang.psi.elements.Parameter)target).isPassByRef()) return true;
      if (global && target.getParent() instanceof com.jetbrains.php.lang.psi.elements.Global) return true;
    }
    return false;
  }

  /** The value of the {@code strict_types} directive of the declare; null when it has none. */
  public static com.jetbrains.php.lang.psi.elements.PhpExpression getStrictTypeDirectiveValue(com.jetbrains.php.lang.psi.elements.Declare declare) {
    boolean named = false;
    for (PsiElement element : com.intellij.psi.SyntaxTraverser.psiTraverser(declare).traverse()) {
      if (element.getChildren().length == 0 && "strict_types".equalsIgnoreCase(element.getText())) named = true;
      else if (named && element instanceof com.jetbrains.php.lang.psi.elements.PhpExpression) return (com.jetbrains.php.lang.psi.elements.PhpExpression)element;
    }
    return null;
  }

  /** Whether the file declares {@code strict_types=1}. */
  public static boolean isStrictTypes(PhpFile file) {
    for (com.jetbrains.php.lang.psi.elements.Declare declare : PsiTreeUtil.findChildrenOfType(file, com.jetbrains.php.lang.psi.elements.Declare.class)) {
      com.jetbrains.php.lang.psi.elements.PhpExpression value = getStrictTypeDirectiveValue(declare);
      if (value != null && "1".equals(value.getText().trim())) return true;
    }
    return false;
  }

  /** The integer a literal stands for; null for anything else. */
  public static Integer toInt(PsiElement element) {
    if (element == null) return null;
    try {
      return Integer.decode(element.getText().trim().replace("_", ""));
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  /** Whether the reference is a foreach's key or value taken by reference: {@code foreach ($a as &$v)}. */
  public static boolean isForeachKeyOrValueAssignedByReference(com.jetbrains.php.lang.psi.elements.PhpReference reference) {
    return reference.getParent() instanceof com.jetbrains.php.lang.psi.elements.ForeachStatement && com.jetbrains.php.PhpWorkaroundUtil.isReadReference(reference);
  }

  /** How the flow accesses the variable: its access instruction's access; a foreach value taken by reference is written by reference. */
  public static com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access getAccess(com.jetbrains.php.lang.psi.elements.Variable variable) {
    if (isForeachKeyOrValueAssignedByReference(variable)) return com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access.WRITE_REF_ACCESS;
    PhpScopeHolder scope = PsiTreeUtil.getParentOfType(variable, PhpScopeHolder.class);
    com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction instruction = scope == null ? null :
      scope.getControlFlow().getInstruction(variable, com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction.class);
    return instruction != null ? instruction.getAccess() : variable.isWriteAccess(false)
      ? com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access.WRITE_ACCESS
      : com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction.Access.READ_ACCESS;
  }

  /** Whether the expression is {@code ++} or {@code --}, before or after its operand. */
  public static boolean isIncrementOrDecrementExpression(com.jetbrains.php.lang.psi.elements.UnaryExpression expression) {
    PsiElement operation = expression.getOperation();
    return operation != null && (PhpTokenTypes.opINCREMENT == operation.getNode().getElementType() ||
                                 PhpTokenTypes.opDECREMENT == operation.getNode().getElementType());
  }

  /** Whether the function's body holds no statement. */
  public static boolean isEmptyBody(com.jetbrains.php.lang.psi.elements.Function function) {
    com.jetbrains.php.lang.psi.elements.GroupStatement body = PsiTreeUtil.getChildOfType(function, com.jetbrains.php.lang.psi.elements.GroupStatement.class);
    return body != null && PsiTreeUtil.getChildrenOfTypeAsList(body, com.jetbrains.php.lang.psi.elements.Statement.class).isEmpty() &&
           PsiTreeUtil.getChildrenOfTypeAsList(body, com.jetbrains.php.lang.psi.elements.PhpPsiElement.class).isEmpty();
  }

  /** The value of a literal as text: a string without interpolation, or a number; null for any other element. */
  public static String toString(PsiElement element) {
    if (element instanceof StringLiteralExpression) return toString((StringLiteralExpression)element);
    PsiElement leaf = element == null ? null : com.intellij.psi.util.PsiTreeUtil.getDeepestFirst(element);
    boolean number = leaf != null && leaf.getNode() != null &&
                     com.jetbrains.php.lang.lexer.PhpTokenTypes.tsNUMBERS.contains(leaf.getNode().getElementType());
    return number && leaf.getText().equals(element.getText()) ? element.getText() : null;
  }

  /**
   * As {@link #toString(PsiElement)}; with {@code resolveConstants}, a reference to a constant gives the text of
   * the constant's value.
   */
  public static String toString(PsiElement element, boolean resolveConstants) {
    if (resolveConstants && element instanceof com.jetbrains.php.lang.psi.elements.ConstantReference) {
      PsiElement resolved = ((com.jetbrains.php.lang.psi.elements.ConstantReference)element).resolve();
      if (resolved instanceof com.jetbrains.php.lang.psi.elements.Constant) {
        return toString(((com.jetbrains.php.lang.psi.elements.Constant)resolved).getValue());
      }
    }
    return toString(element);
  }

  /** The namespaces of the file, in order. */
  public static java.util.List<com.jetbrains.php.lang.psi.elements.PhpNamespace> collectNamespaces(com.intellij.psi.PsiFile file) {
    return new java.util.ArrayList<>(PsiTreeUtil.findChildrenOfType(file, com.jetbrains.php.lang.psi.elements.PhpNamespace.class));
  }
}
