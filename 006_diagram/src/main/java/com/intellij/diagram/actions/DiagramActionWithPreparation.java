package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A diagram action that first asks for what it needs (prepare, outside the command, e.g. a dialog)
 * and then changes the diagram with it (execute, as one command).
 */
public abstract class DiagramActionWithPreparation<T> extends DiagramAction {
  protected DiagramActionWithPreparation(@Nls String name, @Nls String description, @Nullable Icon icon) {
    super(name, description, icon);
  }

  @Nullable
  public abstract T prepare(@NotNull AnActionEvent e);

  public abstract void execute(@NotNull DiagramBuilder builder, T info, AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    if (builder == null) return;
    T info = prepare(e);
    // A null result means nothing was chosen; the action stops without opening a command.
    if (info == null) return;
    // Only execute goes into the command; prepare has already run outside it.
    performCommand(builder, () -> execute(builder, info, e), getActionName(), null);
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    // Unlike actionPerformed, no command wraps execute here, and a null from prepare is passed on.
    if (builder != null) execute(builder, prepare(e), e);
  }
}
