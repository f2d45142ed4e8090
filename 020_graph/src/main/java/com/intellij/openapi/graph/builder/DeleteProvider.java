/*
 * Decides whether a graph node or edge of the model types may be deleted, and deletes it; each
 * call reports its outcome as a boolean. Instances are shared through the DELETE_PROVIDER data
 * key.
 */
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.actionSystem.DataKey;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class DeleteProvider<N, E> {
  /**
   * @deprecated Use {@link #DELETE_PROVIDER}
   */
  @Deprecated
  @NonNls
  public static final String GRAPH_DELETE_PROVIDER_KEY = "GRAPH_DELETE_PROVIDER_KEY";
  /**
   * The key is created under the deprecated string name, so both identify the same data.
   */
  public static final DataKey<DeleteProvider<?, ?>> DELETE_PROVIDER = DataKey.create(GRAPH_DELETE_PROVIDER_KEY);

  public abstract boolean canDeleteNode(@NotNull N node);
  public abstract boolean canDeleteEdge(@NotNull E edge);
  public abstract boolean deleteNode(@NotNull N node);
  public abstract boolean deleteEdge(@NotNull E edge);
}
