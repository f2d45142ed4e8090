// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.base;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The token interfaces of a dialect: the one it names and every interface that one extends, each after the
 * interfaces it extends. The reserved ones are those named {@code …ReservedKeywords}.
 */
public final class TokenClasses {
  public final List<Class<?>> all;
  public final List<Class<?>> reserved;

  public TokenClasses(@NotNull Class<?> tokens) {
    List<Class<?>> classes = new ArrayList<>();
    collect(tokens, classes);
    List<Class<?>> reservedClasses = new ArrayList<>();
    for (Class<?> aClass : classes) {
      if (aClass.getSimpleName().endsWith("ReservedKeywords")) reservedClasses.add(aClass);
    }
    all = Collections.unmodifiableList(classes);
    reserved = Collections.unmodifiableList(reservedClasses);
  }

  private static void collect(Class<?> aClass, List<Class<?>> classes) {
    if (classes.contains(aClass)) return;
    for (Class<?> superInterface : aClass.getInterfaces()) collect(superInterface, classes);
    classes.add(aClass);
  }
}
