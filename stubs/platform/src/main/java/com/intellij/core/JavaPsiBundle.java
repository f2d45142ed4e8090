// Stand-in of the host's API, written from this project's callers.
package com.intellij.core;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The host's messages of Java PSI (messages/JavaPsiBundle.properties). */
public final class JavaPsiBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.JavaPsiBundle";
  private static final JavaPsiBundle INSTANCE = new JavaPsiBundle();

  private JavaPsiBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
