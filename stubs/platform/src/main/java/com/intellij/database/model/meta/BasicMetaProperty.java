// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model.meta;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A property of a kind of model element: its name, the type of its value, and the interface that declares it. */
public final class BasicMetaProperty<T> {
  private final String myName;
  private final Class<?> myType;
  private final Class<?> myOwner;

  private BasicMetaProperty(@NotNull String name, @NotNull Class<?> type, @NotNull Class<?> owner) {
    myName = name;
    myType = type;
    myOwner = owner;
  }

  public static <T> @NotNull BasicMetaProperty<T> create(@NotNull String name, @NotNull Class<? super T> type, @NotNull Class<?> owner) {
    return new BasicMetaProperty<>(name, type, owner);
  }

  /** A property that no element has, which stands for a change of something else (the options of a view, a definition). */
  public static @NotNull BasicMetaProperty<Object> fake(@NotNull String name) {
    return new BasicMetaProperty<>(name, Object.class, Object.class);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Class<?> getType() {
    return myType;
  }

  public @NotNull Class<?> getOwner() {
    return myOwner;
  }

  /** The value of the property of the element, read with its getter. */
  @SuppressWarnings("unchecked")
  public @Nullable T getValue(@NotNull Object element) {
    Method getter = accessor(element.getClass(), "get" + myName);
    if (getter == null) getter = accessor(element.getClass(), "is" + myName);
    if (getter == null) throw new IllegalArgumentException(element + " has no property " + myName);
    return (T)invoke(getter, element);
  }

  /** Sets the property of the element with its setter. */
  public void setValue(@NotNull Object element, @Nullable T value) {
    Method getter = accessor(element.getClass(), "get" + myName);
    if (getter == null) getter = accessor(element.getClass(), "is" + myName);
    if (getter == null) throw new IllegalArgumentException(element + " has no property " + myName);
    Method setter = accessor(element.getClass(), "set" + myName, getter.getReturnType());
    if (setter == null) throw new IllegalArgumentException(myName + " of " + element + " cannot be set");
    invoke(setter, element, value);
  }

  /** The value as the model's exported text. */
  public @NotNull String export(@NotNull Object value) {
    return PropertyConverter.exportValue(value);
  }

  private static @Nullable Method accessor(Class<?> cls, String name, Class<?>... parameters) {
    for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
      Method m = publicMethod(c, name, parameters);
      if (m != null) return m;
    }
    return null;
  }

  /** The method as a public interface declares it: the model's classes themselves are not public. */
  private static @Nullable Method publicMethod(Class<?> c, String name, Class<?>... parameters) {
    if (c.isInterface() || java.lang.reflect.Modifier.isPublic(c.getModifiers())) {
      try {
        return c.getMethod(name, parameters);
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    for (Class<?> i : c.getInterfaces()) {
      Method m = publicMethod(i, name, parameters);
      if (m != null) return m;
    }
    return null;
  }

  private static Object invoke(Method method, Object target, Object... args) {
    try {
      return method.invoke(target, args);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
    }
  }

  static @Nullable Object read(@NotNull Object element, @NotNull String getterName) {
    Method getter = accessor(element.getClass(), getterName);
    if (getter == null) throw new IllegalArgumentException(element + " has no " + getterName);
    return invoke(getter, element);
  }

  @Override
  public String toString() {
    return myName;
  }
}
