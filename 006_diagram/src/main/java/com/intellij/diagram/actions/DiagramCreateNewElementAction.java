package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action that creates a new element of a provider on the diagram.
 */
public abstract class DiagramCreateNewElementAction extends AnAction {
  /**
   * A shared zero-length array for providers offering no such actions; having no slots, it cannot
   * be changed.
   */
  public static final DiagramCreateNewElementAction[] EMPTY = new DiagramCreateNewElementAction[0];

  protected DiagramCreateNewElementAction() {
  }

  protected DiagramCreateNewElementAction(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }
}
