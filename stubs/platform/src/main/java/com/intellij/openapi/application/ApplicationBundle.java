// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/** The host's messages of settings pages (messages/ApplicationBundle.properties), with the keys this project uses. */
public final class ApplicationBundle extends DynamicBundle {
  private static final String BUNDLE = "messages.ApplicationBundle";
  private static final ApplicationBundle INSTANCE = new ApplicationBundle();

  private ApplicationBundle() {
    super(BUNDLE);
  }

  public static @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
