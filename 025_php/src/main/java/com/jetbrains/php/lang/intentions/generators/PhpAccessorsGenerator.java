package com.jetbrains.php.lang.intentions.generators;

import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.List;

/** The accessors of a field in its class. */
public class PhpAccessorsGenerator {
  private final PhpClass myClass;
  private final Field myField;

  public PhpAccessorsGenerator(PhpClass aClass, Field field) {
    myClass = aClass;
    myField = field;
  }

  /**
   * The class's own non-static methods named as getters of the field, ignoring case: {@code get}, {@code is} or
   * {@code has} and the field's name in camel case ({@code $first_name} gives {@code getFirstName}).
   */
  public Method[] findGetters() {
    String name = camelCase(myField.getName());
    List<Method> getters = new ArrayList<>();
    for (Method method : myClass.getOwnMethods()) {
      // Getters take no parameters and belong to instances, so static methods and methods with
      // parameters are skipped.
      if (method.isStatic() || method.getParameters().length > 0) continue;
      for (String prefix : new String[]{"get", "is", "has"}) {
        if (method.getName().equalsIgnoreCase(prefix + name)) getters.add(method);
      }
    }
    return getters.toArray(new Method[0]);
  }

  private static String camelCase(String name) {
    StringBuilder result = new StringBuilder();
    // The name is split at underscores and each part capitalized: "first_name" gives "FirstName";
    // empty parts from doubled underscores add nothing.
    for (String part : name.split("_")) result.append(StringUtil.capitalize(part));
    return result.toString();
  }
}
