package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;

/**
 * An action that creates a new element inside a diagram node, such as a field in a class.
 */
public abstract class DiagramCreateNewNodeElementAction extends AnAction {
  public static final DiagramCreateNewNodeElementAction[] EMPTY = new DiagramCreateNewNodeElementAction[0];
}
