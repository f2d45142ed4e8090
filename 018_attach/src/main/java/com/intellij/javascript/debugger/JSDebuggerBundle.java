/*
 * Resolves the JavaScript debugger's localized messages from messages.JSDebuggerBundle through one
 * shared instance, formatting the value of key with params. The private constructor leaves
 * INSTANCE as the only bundle object, and the annotation ties every key to that file.
 */
package com.intellij.javascript.debugger;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the JavaScript debugger (messages/JSDebuggerBundle.properties).
 */
public final class JSDebuggerBundle extends DynamicBundle {
  @NonNls
  private static final String BUNDLE = "messages.JSDebuggerBundle";
  private static final JSDebuggerBundle INSTANCE = new JSDebuggerBundle();

  private JSDebuggerBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
