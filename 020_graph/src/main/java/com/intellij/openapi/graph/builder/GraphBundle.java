/*
 * Serves the graph framework's localized messages: one bundle instance over messages.GraphBundle
 * answers every call to message, which formats the text of a key with the given parameters.
 */
package com.intellij.openapi.graph.builder;

import com.intellij.DynamicBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Messages of the graph framework, from messages/GraphBundle.properties.
 */
public final class GraphBundle extends DynamicBundle {
  @NonNls private static final String BUNDLE = "messages.GraphBundle";
  /**
   * Built once when the class loads; the private constructor keeps it the only instance.
   */
  private static final GraphBundle INSTANCE = new GraphBundle();

  private GraphBundle() {
    super(BUNDLE);
  }

  @NotNull
  public static @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
    return INSTANCE.getMessage(key, params);
  }
}
