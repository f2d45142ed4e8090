// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The host's messages of code insight (messages/CodeInsightBundle.properties). */
public final class CodeInsightBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.CodeInsightBundle";
  private static final CodeInsightBundle INSTANCE = new CodeInsightBundle();

  private CodeInsightBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
