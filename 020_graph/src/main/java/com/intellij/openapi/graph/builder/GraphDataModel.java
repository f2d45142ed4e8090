package com.intellij.openapi.graph.builder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user data a {@link GraphBuilder} shows: each edge object joins a source and a target node
 * object.
 */
public abstract class GraphDataModel<N, E> {
  /**
   * May be null, so callers must handle an edge without a known source.
   */
  @Nullable
  public abstract N getSourceNode(@NotNull E edge);

  /**
   * May be null, like the source.
   */
  @Nullable
  public abstract N getTargetNode(@NotNull E edge);
}
