package com.intellij.docker.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Messages of the Docker plug-in, read from messages/DockerBundle.properties.
 */
public final class DockerBundle {
  private static final String BUNDLE = "messages.DockerBundle";

  private DockerBundle() {
  }

  public static @Nls @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    // Locale.ROOT always loads the base properties, whatever the default locale. An unknown key
    // throws MissingResourceException.
    String pattern = ResourceBundle.getBundle(BUNDLE, Locale.ROOT, DockerBundle.class.getClassLoader()).getString(key);
    // Without params the pattern is returned raw, so MessageFormat quoting is not applied: "it''s"
    // stays "it''s" here but becomes "it's" when params are given.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  /**
   * The message, looked up each time it is asked for.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull String key, Object @NotNull ... params) {
    return () -> message(key, params);
  }
}
