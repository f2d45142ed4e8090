// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The messages of the host's JavaScript plug-in (messages/JavaScriptBundle.properties), with the keys this project uses. */
public final class JavaScriptBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.JavaScriptBundle";
  private static final JavaScriptBundle INSTANCE = new JavaScriptBundle();

  private JavaScriptBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
