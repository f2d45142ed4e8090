package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns objects dropped onto a diagram, such as files from the project view, into the provider's elements.
 */
public interface DiagramDnDProvider<T> {
  /**
   * Accepts a null object, unlike wrapToModelObject, whose dropped object is always non-null.
   */
  boolean isAcceptedForDnD(@Nullable Object o, @NotNull Project project);

  /** The elements the dropped object stands for, or null when it stands for none. */
  T @Nullable [] wrapToModelObject(@NotNull Object o, @NotNull Project project);
}
