/*
 * Resolves localized texts from the messages.BackgroundTaskBundle resource bundle through one
 * private shared instance, filling the given params into the message for the key.
 */
package com.intellij.plugins.watcher;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public final class BackgroundTaskBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.BackgroundTaskBundle";
  private static final BackgroundTaskBundle INSTANCE = new BackgroundTaskBundle();

  private BackgroundTaskBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
