/*
 * Resolves the message keys of the Java diagrams through one shared bundle instance, either at
 * once as a string or lazily as a supplier.
 */
package com.intellij.uml.java.utils;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the Java diagrams, from messages/DiagramJavaBundle.properties.
 */
public final class DiagramJavaBundle extends DynamicBundle {
  /**
   * The PropertyKey annotations name this constant, so keys passed to message and messagePointer
   * are checked against that bundle.
   */
  @NonNls private static final String BUNDLE = "messages.DiagramJavaBundle";
  private static final DiagramJavaBundle INSTANCE = new DiagramJavaBundle();

  private DiagramJavaBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // Fits places that take a Supplier of text, such as the constructors of CreateNewBase and
    // NewJavaClassElement.
    return INSTANCE.getLazyMessage(key, params);
  }
}
