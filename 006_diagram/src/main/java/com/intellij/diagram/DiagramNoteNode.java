package com.intellij.diagram;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note attached to a diagram node; its identifying element is the annotated node and its tooltip
 * is the note text.
 */
public class DiagramNoteNode<T> extends DiagramNodeBase<DiagramNode<T>> {
  @NotNull private final DiagramNode<T> myNode;
  /**
   * Mutable through setText; the tooltip returns the current text.
   */
  @NotNull private String myText;

  @SuppressWarnings("unchecked")
  public DiagramNoteNode(@NotNull DiagramNode<T> node, @NotNull String text) {
    // The annotated node's provider is reused, cast through a wildcard to the note's element type.
    super((DiagramProvider<DiagramNode<T>>)(DiagramProvider<?>)node.getProvider());
    myNode = node;
    myText = text;
  }

  @Override
  @NotNull
  public DiagramNode<T> getIdentifyingElement() {
    return myNode;
  }

  @Override
  @NotNull
  public String getTooltip() {
    return myText;
  }

  public void setText(@NotNull String text) {
    myText = text;
  }

  @Override
  @Nullable
  public Icon getIcon() {
    // Notes never show an icon.
    return null;
  }
}
