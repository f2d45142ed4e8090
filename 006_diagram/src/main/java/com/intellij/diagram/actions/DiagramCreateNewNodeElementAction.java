package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that creates a new element inside a diagram node, such as a field in a class.
 */
public abstract class DiagramCreateNewNodeElementAction extends AnAction {
  /**
   * A shared zero-length array for providers offering nothing to create inside nodes; having no
   * slots, it cannot be changed.
   */
  public static final DiagramCreateNewNodeElementAction[] EMPTY = new DiagramCreateNewNodeElementAction[0];

  protected DiagramCreateNewNodeElementAction() {
  }

  protected DiagramCreateNewNodeElementAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }
}
