package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps diagram elements to fully-qualified names and back, so elements can be stored as text and
 * found again in a project.
 */
public interface DiagramVfsResolver<T> {
  /**
   * @return fully-qualified name of provided {@code element}.
   */
  @Nullable
  String getQualifiedName(@Nullable T element);

  /**
   * @return element for provided fully-qualified name {@code fqn} in {@code project} or null if not found.
   */
  @Nullable
  T resolveElementByFQN(@NotNull final String fqn, @NotNull final Project project);

  /**
   * @return element for provided fully-qualified name {@code fqn} in {@code project} or null if not found.
   */
  @Deprecated
  @Nullable
  default T resolveInitElementByFQN(@NotNull final String fqn, @NotNull final Project project) {
    return resolveElementByFQN(fqn, project);
  }
}
