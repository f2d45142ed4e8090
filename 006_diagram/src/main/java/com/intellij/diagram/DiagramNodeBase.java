package com.intellij.diagram;

import com.intellij.openapi.util.UserDataHolderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Base of diagram nodes: keeps the provider and the node's user data.
 */
public abstract class DiagramNodeBase<T> extends UserDataHolderBase implements DiagramNode<T> {
  /**
   * The provider is fixed at construction. User data comes from UserDataHolderBase, so keys such
   * as SELECTED_NODE_KEY can be stored on any node.
   */
  @NotNull private final DiagramProvider<T> myProvider;

  protected DiagramNodeBase(@NotNull DiagramProvider<T> provider) {
    myProvider = provider;
  }

  @Override
  @NotNull
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }
}
