package com.intellij.docker.composeFile.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Messages of the compose file support, read from messages/DockerComposeBundle.properties.
 */
public final class DockerComposeBundle {
  private static final String BUNDLE = "messages.DockerComposeBundle";

  private DockerComposeBundle() {
  }

  public static @Nls @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    // Locale.ROOT reads the base properties file; a missing key throws MissingResourceException.
    String pattern = ResourceBundle.getBundle(BUNDLE, Locale.ROOT, DockerComposeBundle.class.getClassLoader()).getString(key);
    // Without params the pattern is returned as it stands, so MessageFormat quoting is not
    // applied: "it''s" keeps both quotes.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }

  /**
   * The message, looked up each time it is asked for.
   */
  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull String key, Object @NotNull ... params) {
    // The params are captured now; the lookup happens on each get.
    return () -> message(key, params);
  }
}
