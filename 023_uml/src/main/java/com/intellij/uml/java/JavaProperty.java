package com.intellij.uml.java;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bean property of a class: its getter ({@code getX()}, {@code isX()} for booleans), its setter
 * ({@code setX(value)}) and the field of the same name, any of which may be missing but not all.
 */
public final class JavaProperty {
  @NotNull private final String myName;
  @Nullable private final PsiMethod myGetter;
  @Nullable private final PsiMethod mySetter;
  @Nullable private final PsiField myField;

  private JavaProperty(@NotNull String name, @Nullable PsiMethod getter, @Nullable PsiMethod setter, @Nullable PsiField field) {
    myName = name;
    myGetter = getter;
    mySetter = setter;
    myField = field;
  }

  /** The property the method is an accessor of, or null when it is none. */
  @Nullable
  public static JavaProperty create(@NotNull PsiMethod method) {
    String name = getPropertyName(method);
    if (name == null) return null;
    PsiClass aClass = method.getContainingClass();
    // Outside a class only the method itself is known: with no parameters it becomes the getter,
    // otherwise the setter.
    return aClass == null ? new JavaProperty(name, isGetter(method) ? method : null, isGetter(method) ? null : method, null)
                          : forName(aClass, name);
  }

  /** The property of the field; with accessorRequired, null unless the class has a getter or setter for it. */
  @Nullable
  public static JavaProperty create(@NotNull PsiField field, boolean accessorRequired) {
    PsiClass aClass = field.getContainingClass();
    // The class is searched by the field's name, so a field "count" pairs with getCount() and
    // setCount(int).
    JavaProperty property = aClass == null ? new JavaProperty(field.getName(), null, null, field) : forName(aClass, field.getName());
    // Without accessorRequired the property is returned even when it holds only the field.
    if (accessorRequired && property.getGetterElseSetter() == null) return null;
    return property;
  }

  private static JavaProperty forName(@NotNull PsiClass aClass, @NotNull String name) {
    PsiMethod getter = null;
    PsiMethod setter = null;
    // When several methods give the same name (getX and isX, or overloaded setX), the last one in
    // getMethods order is kept.
    for (PsiMethod method : aClass.getMethods()) {
      if (!name.equals(getPropertyName(method))) continue;
      if (isGetter(method)) getter = method;
      else setter = method;
    }
    PsiField field = null;
    // Likewise the last field of that name is kept.
    for (PsiField f : aClass.getFields()) if (name.equals(f.getName())) field = f;
    return new JavaProperty(name, getter, setter, field);
  }

  private static boolean isGetter(@NotNull PsiMethod method) {
    // Only used on methods that already have a property name, so no parameters means a getter and
    // one parameter a setter.
    return method.getParameterList().getParametersCount() == 0;
  }

  /** "x" for getX(), isX() returning boolean and setX(value) returning void; null for other methods. */
  @Nullable
  private static String getPropertyName(@NotNull PsiMethod method) {
    // Constructors and static methods never form a property.
    if (method.isConstructor() || method.hasModifierProperty(PsiModifier.STATIC)) return null;
    String name = method.getName();
    PsiType type = method.getReturnType();
    int count = method.getParameterList().getParametersCount();
    String rest;
    // getX must not return void, isX must return primitive boolean (a boxed Boolean does not
    // count), setX must take one argument and return void.
    if (name.startsWith("get") && count == 0 && !PsiType.VOID.equals(type)) rest = name.substring(3);
    else if (name.startsWith("is") && count == 0 && PsiType.BOOLEAN.equals(type)) rest = name.substring(2);
    else if (name.startsWith("set") && count == 1 && PsiType.VOID.equals(type)) rest = name.substring(3);
    else return null;
    // The letter after the prefix must be upper case: "get" alone or "getaway" gives no property.
    if (rest.isEmpty() || !Character.isUpperCase(rest.charAt(0))) return null;
    // Only the first letter is lowered: setName gives "name", getURL gives "uRL".
    return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiMethod getGetterElseSetter() {
    return myGetter != null ? myGetter : mySetter;
  }

  @Nullable
  public PsiField getField() {
    return myField;
  }

  /** The getter's return type, else the setter's parameter type, else the field's type. */
  @Nullable
  public PsiType getType() {
    if (myGetter != null) return myGetter.getReturnType();
    if (mySetter != null) {
      PsiParameter[] parameters = mySetter.getParameterList().getParameters();
      // A setter found by getPropertyName has exactly one parameter; the length check guards the
      // array access.
      return parameters.length == 1 ? parameters[0].getType() : null;
    }
    return myField == null ? null : myField.getType();
  }

  /** The accessor, else the field. */
  @NotNull
  public PsiModifierListOwner getNotNullComponent() {
    PsiModifierListOwner component = getGetterElseSetter();
    // Relies on the rule that not all three parts are missing; requireNonNull throws when they
    // are.
    return component != null ? component : Objects.requireNonNull(myField);
  }

  @Override
  public String toString() {
    return myName;
  }
}
