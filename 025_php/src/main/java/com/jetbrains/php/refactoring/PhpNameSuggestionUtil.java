/*
 * Builds candidate names for what takes an expression's value from three sources: what the value
 * is, its type, and where it stands. suggestNames merges these in that order after the caller's
 * own names, applies the style and makes the result unique against the occupied names. Each
 * variableNameBy method returns a list that may be empty. Private helpers strip accessor prefixes,
 * turn constant names into camel case and lower the first letter.
 */
package com.jetbrains.php.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/** Names suggested for a variable (or method, field, constant) that takes the value of an expression. */
public final class PhpNameSuggestionUtil {
  /**
   * Maps a primitive type's short name to the word suggested for it, e.g. int gives i and callable
   * gives callback; it is consulted only when primitives are asked for.
   */
  private static final Map<String, String> PRIMITIVE_NAMES =
    Map.of("array", "array", "string", "str", "int", "i", "float", "f", "bool", "b", "callable", "callback");

  private PhpNameSuggestionUtil() {
  }

  /**
   * The names for what takes the value of the element, in order: the given first ones, then those from its value, its
   * type (when asked) and its place, each in the style; none of them occupied (a clash gets a number).
   */
  public static String[] suggestNames(PsiElement element, Collection<String> occupiedNames, boolean byType, UnaryOperator<String> style,
                                      String... first) {
    // Caller-given names come first and are not styled; the ordered set drops a name that a later
    // source repeats.
    Set<String> names = new LinkedHashSet<>(Arrays.asList(first));
    if (element instanceof PhpExpression expression) {
      for (String name : variableNameByValue(expression)) names.add(style.apply(name));
      // byType asks for primitive words too.
      if (byType) for (String name : variableNameByType(expression, expression.getProject(), true)) names.add(style.apply(name));
      for (String name : variableNameByPlace(expression)) names.add(style.apply(name));
    }
    List<String> unique = new ArrayList<>(names);
    PhpNameUtil.unique(unique, new HashSet<>(occupiedNames));
    return unique.toArray(new String[0]);
  }

  /** From what the expression is: the variable, member or function named, without a get/is/has prefix; the class made. */
  public static List<String> variableNameByValue(PhpExpression expression) {
    List<String> names = new ArrayList<>();
    String name = null;
    // For `new Foo()` this gives Foo, lowered to foo below.
    if (expression instanceof NewExpression && ((NewExpression)expression).getClassReference() != null) {
      name = ((NewExpression)expression).getClassReference().getName();
    }
    else if (expression instanceof ClassConstantReference || expression instanceof ConstantReference) {
      // For `self::MAX_SIZE` this gives maxSize.
      name = constantToCamelCase(((PhpNamedElement)(PsiElement)expression).getName());
    }
    else if (expression instanceof Variable || expression instanceof MemberReference || expression instanceof FunctionReference) {
      // For `$this->getUser()` the prefix is stripped to User, which becomes user.
      name = withoutAccessorPrefix(((PhpNamedElement)(PsiElement)expression).getName());
    }
    // Empty names and `this` are dropped, so `$this` never suggests "this".
    if (name != null && !name.isEmpty() && !PhpLangUtil.isThisReference(name)) names.add(lowerFirst(name));
    return names;
  }

  /** From the expression's type: a class gives its short name, a primitive type a short word when asked for. */
  public static List<String> variableNameByType(PhpExpression expression, Project project, boolean withPrimitives) {
    List<String> names = new ArrayList<>();
    PhpType type = expression.getType();
    if (type == null) return names;
    // Unknown types are filtered out and each remaining type is shortened, e.g. \App\Model\User
    // gives user.
    for (String typeName : type.filterUnknown().getTypes()) {
      String shortName = PhpLangUtil.toShortName(typeName);
      // A type counts as primitive by PhpType or by its short name being in the map; a primitive
      // with no entry in the map adds nothing.
      if (PhpType.isPrimitiveType(typeName) || PRIMITIVE_NAMES.containsKey(shortName)) {
        String primitive = PRIMITIVE_NAMES.get(shortName);
        if (withPrimitives && primitive != null && !names.contains(primitive)) names.add(primitive);
      }
      else if (!shortName.isEmpty() && !names.contains(lowerFirst(shortName))) {
        names.add(lowerFirst(shortName));
      }
    }
    return names;
  }

  /** From where the expression stands: the parameter it is passed to, or the variable it is assigned to. */
  public static List<String> variableNameByPlace(PhpExpression expression) {
    List<String> names = new ArrayList<>();
    PsiElement parent = expression.getParent();
    // Only applies when the expression is the assigned value, e.g. `$total = f()` suggests total.
    if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getValue() == expression &&
        ((AssignmentExpression)parent).getVariable() instanceof PhpNamedElement) {
      String name = ((PhpNamedElement)((AssignmentExpression)parent).getVariable()).getName();
      if (name != null && !name.isEmpty()) names.add(name);
    }
    else if (parent instanceof ParameterList && parent.getParent() instanceof FunctionReference) {
      // The position of the argument in the call; -1 if it is not one of the call's direct
      // arguments.
      int index = Arrays.asList(((ParameterList)parent).getParameters()).indexOf(expression);
      PsiElement resolved = ((FunctionReference)parent.getParent()).resolve();
      // Calls that do not resolve to a Function give nothing, and so does an argument beyond the
      // declared parameters.
      if (resolved instanceof Function && index >= 0) {
        Parameter[] parameters = ((Function)resolved).getParameters();
        if (index < parameters.length) names.add(parameters[index].getName());
      }
    }
    return names;
  }

  private static String withoutAccessorPrefix(String name) {
    if (name == null) return null;
    for (String prefix : new String[]{"get", "is", "has"}) {
      // An uppercase letter must follow the prefix, so issue and getaway stay whole while isValid
      // becomes Valid; the length check keeps a bare get unchanged.
      if (name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))) {
        return name.substring(prefix.length());
      }
    }
    return name;
  }

  /** {@code MAX_SIZE} gives {@code maxSize}. */
  private static String constantToCamelCase(String name) {
    if (name == null) return null;
    StringBuilder result = new StringBuilder();
    // Lowercased and split on underscores; empty parts from leading or doubled underscores are
    // skipped, so __FOO_BAR gives fooBar.
    for (String part : name.toLowerCase(java.util.Locale.ROOT).split("_")) {
      if (part.isEmpty()) continue;
      // The first part stays lowercase and later parts get an uppercase first letter.
      result.append(result.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
    }
    return result.toString();
  }

  private static String lowerFirst(String name) {
    // An empty name is returned as it is, since charAt(0) would fail on it.
    return name.isEmpty() ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }
}
