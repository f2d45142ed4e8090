/*
 * Looks up Docker agent messages by key in a resource bundle and fills in their parameters with
 * MessageFormat.
 */
package com.intellij.docker.agent.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Messages of the Docker agent, read from messages/DockerAgentBundle.properties.
 */
public final class DockerAgentBundle {
  private static final String BUNDLE = "messages.DockerAgentBundle";

  private DockerAgentBundle() {
  }

  public static @Nls @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    // Locale.ROOT is always used, so the default locale never picks a translated file; a missing
    // key throws MissingResourceException.
    String pattern = ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, DockerAgentBundle.class.getClassLoader()).getString(key);
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
