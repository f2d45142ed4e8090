// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.util;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.util.NullableFunction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQL tokens: every token by its name, and the keywords of each token interface once a dialect's lexer registered
 * that interface ({@link #registerClass}). Token interfaces declare their tokens as constants, made when the interface
 * is initialized; an interface that builds on another's constants must be initialized after it.
 */
public final class SqlTokenRegistry {
  private static final Map<String, SqlTokenType> ourTypes = new ConcurrentHashMap<>();
  private static final Map<Class<?>, List<SqlKeywordTokenType>> ourKeywordsByClass = new ConcurrentHashMap<>();

  private SqlTokenRegistry() {
  }

  /** Called by each new token; the first token of a name keeps it. */
  public static void register(@NotNull SqlTokenType type) {
    ourTypes.putIfAbsent(type.getDebugName(), type);
  }

  public static @Nullable SqlTokenType getType(@NotNull String name) {
    return ourTypes.get(name);
  }

  /** Initializes the interfaces the class implements, each after the interfaces it extends, then the class. */
  public static void ensureInterfacesAreInitializedInOrder(@NotNull Class<?> aClass) {
    initialize(aClass, new LinkedHashSet<>());
  }

  private static void initialize(Class<?> aClass, Set<Class<?>> done) {
    if (aClass == null || !done.add(aClass)) return;
    initialize(aClass.getSuperclass(), done);
    for (Class<?> anInterface : aClass.getInterfaces()) initialize(anInterface, done);
    try {
      Class.forName(aClass.getName(), true, aClass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Initializes the token interface and records the keyword constants it declares. */
  public static void registerClass(@NotNull Class<?> tokenClass) {
    if (ourKeywordsByClass.containsKey(tokenClass)) return;
    ensureInterfacesAreInitializedInOrder(tokenClass);
    List<SqlKeywordTokenType> keywords = new ArrayList<>();
    for (Field field : tokenClass.getDeclaredFields()) {
      if (!Modifier.isStatic(field.getModifiers()) || !SqlKeywordTokenType.class.isAssignableFrom(field.getType())) continue;
      try {
        keywords.add((SqlKeywordTokenType)field.get(null));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    ourKeywordsByClass.put(tokenClass, Collections.unmodifiableList(keywords));
  }

  /** The keywords of the registered classes, in any case; a class not registered yet gives none. */
  public static @NotNull Set<String> getTokens(@NotNull Collection<Class<?>> classes) {
    Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    for (Class<?> aClass : classes) {
      for (SqlKeywordTokenType keyword : ourKeywordsByClass.getOrDefault(aClass, List.of())) result.add(keyword.getDebugName());
    }
    return Collections.unmodifiableSet(result);
  }

  /** Finds the keyword of the registered classes written as the text, in any case; null for any other text. */
  public static @NotNull NullableFunction<String, IElementType> getTokenProvider(@NotNull Collection<Class<?>> classes) {
    Map<String, IElementType> keywords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Class<?> aClass : classes) {
      for (SqlKeywordTokenType keyword : ourKeywordsByClass.getOrDefault(aClass, List.of())) keywords.putIfAbsent(keyword.getDebugName(), keyword);
    }
    return text -> text == null ? null : keywords.get(text);
  }
}
