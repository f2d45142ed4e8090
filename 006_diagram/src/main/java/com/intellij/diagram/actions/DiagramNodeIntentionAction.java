package com.intellij.diagram.actions;

/**
 * An intention offered on a diagram node.
 */
public abstract class DiagramNodeIntentionAction<T> {
  /**
   * Raw-typed because an array of a generic type cannot be created.
   */
  @SuppressWarnings("rawtypes")
  public static final DiagramNodeIntentionAction[] EMPTY = new DiagramNodeIntentionAction[0];
}
