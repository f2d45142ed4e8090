package com.intellij.diagram;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a diagram, standing for one element of the provider's element type.
 */
public interface DiagramNode<T> extends UserDataHolder {
  /** Set to FALSE on nodes that are outside the current selection's neighbourhood; such nodes are drawn faded. */
  Key<Boolean> SELECTED_NODE_KEY = Key.create("diagram.node.selected");

  /**
   * Never null: every node stands for some element.
   */
  @NotNull
  T getIdentifyingElement();

  @NotNull
  DiagramProvider<T> getProvider();

  @Nullable
  String getTooltip();

  /**
   * Null means the node has no icon.
   */
  @Nullable
  Icon getIcon();
}
