/*
 * Looks up localized diagram strings through one shared bundle instance, either at once or as a
 * supplier that is resolved when it is called.
 */
package com.intellij.uml.utils;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the diagram framework, from messages/DiagramBundle.properties.
 */
public final class DiagramBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.DiagramBundle";
  private static final DiagramBundle INSTANCE = new DiagramBundle();

  private DiagramBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // The params fill the placeholders in the message text stored under the key.
    return INSTANCE.getMessage(key, params);
  }

  @NotNull
  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    // The lookup waits until the supplier is called, not when it is created.
    return INSTANCE.getLazyMessage(key, params);
  }
}
