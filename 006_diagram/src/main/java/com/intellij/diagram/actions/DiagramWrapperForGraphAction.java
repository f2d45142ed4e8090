package com.intellij.diagram.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nls;

/**
 * Shows a graph action under a diagram's own text; invoking it runs the graph action in the same
 * context.
 */
public class DiagramWrapperForGraphAction extends AnAction {
  @NotNull private final AnAction myAction;

  public DiagramWrapperForGraphAction(@NotNull AnAction action, @Nls String text) {
    super(text);
    myAction = action;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enablement comes from the wrapped action, which gets this same event and presentation.
    myAction.update(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The same event, so the graph action sees this action's data context.
    myAction.actionPerformed(e);
  }
}
