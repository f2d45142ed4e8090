package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;

/**
 * An action that creates a new element of a provider on the diagram.
 */
public abstract class DiagramCreateNewElementAction extends AnAction {
  public static final DiagramCreateNewElementAction[] EMPTY = new DiagramCreateNewElementAction[0];
}
