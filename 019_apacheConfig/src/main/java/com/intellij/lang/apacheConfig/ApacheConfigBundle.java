/*
 * Looks up localized strings for the Apache config support through one shared bundle instance.
 * message formats the text at once, while messagePointer returns a Supplier that resolves it
 * later.
 */
package com.intellij.lang.apacheConfig;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class ApacheConfigBundle extends DynamicBundle {
  @NonNls
  protected static final String BUNDLE = "messages.ApacheConfigBundle";
  private static final ApacheConfigBundle INSTANCE = new ApacheConfigBundle();

  /**
   * Private, so every lookup goes through INSTANCE.
   */
  private ApacheConfigBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  @SuppressWarnings("unused")
  @NotNull
  public static Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
