package com.intellij.diagram;

import com.intellij.diagram.actions.PopupCallback;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.actions.layout.AbstractLayoutAction;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiElement;
import com.intellij.ui.awt.RelativePoint;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the diagram of the event's builder. An undoable action performs as one named
 * command; a toggleable one shows as selected while isSelected says so.
 */
public abstract class DiagramAction extends AnAction {
  protected DiagramAction() {
  }

  protected DiagramAction(@Nls String name, @Nls String description, @Nullable Icon icon) {
    super(name, description, icon);
  }

  public abstract void perform(@NotNull AnActionEvent e);

  /** The name of the command this action performs as. */
  public abstract @Nls String getActionName();

  /**
   * Consulted only for actions that implement Toggleable; false by default.
   */
  public boolean isSelected(@NotNull AnActionEvent e, DiagramBuilder builder) {
    return false;
  }

  /**
   * Return false to run perform directly, outside a command.
   */
  public boolean isUndoable(@NotNull AnActionEvent e) {
    return true;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    // Without a diagram builder nothing runs; update keeps the action disabled in that case.
    if (builder == null) return;
    // An undoable action runs inside one command named by getActionName, so undo reverts all its
    // changes in one step; otherwise perform runs outside any command.
    if (isUndoable(e)) performCommand(builder, () -> perform(e), getActionName(), null);
    else perform(e);
  }

  /** Enabled on a diagram; a toggleable action also shows its selected state. */
  @Override
  public void update(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    e.getPresentation().setEnabled(builder != null);
    // The selected flag is set only on Toggleable actions and only when there is a builder.
    if (builder != null && this instanceof Toggleable) Toggleable.setSelected(e.getPresentation(), isSelected(e, builder));
  }

  /** The diagram builder of the event, or null when the event has none. */
  @Nullable
  public static DiagramBuilder getBuilder(@NotNull AnActionEvent e) {
    GraphBuilder<?, ?> builder = e.getData(AbstractLayoutAction.GRAPH_BUILDER);
    // Any other kind of graph builder counts as no diagram, so diagram actions stay disabled on
    // other graphs.
    return builder instanceof DiagramBuilder ? (DiagramBuilder)builder : null;
  }

  @SuppressWarnings("rawtypes")
  @Nullable
  public static DiagramProvider getProvider(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    return builder == null ? null : builder.getProvider();
  }

  @SuppressWarnings("rawtypes")
  @Nullable
  public static DiagramDataModel getDataModel(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    return builder == null ? null : builder.getDataModel();
  }

  /** The diagram nodes selected in the event's builder; empty without a builder. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  @NotNull
  public static List<DiagramNode> getSelectedNodes(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    // List.of() is immutable, so callers must not add to or remove from the result.
    return builder == null ? List.of() : (List)GraphUtil.getSelectedNodes(builder);
  }

  /** What a popup runs on its choice: the callback's work as one command named by the callback. */
  @NotNull
  public Runnable createCallback(@NotNull DiagramBuilder builder, @NotNull PopupCallback callback) {
    // The command name and affected elements are read from the callback when the popup choice
    // runs, not when the callback is created.
    return () -> performCommand(builder, callback::onAccept, callback.getCommandName(), null, callback.getAffectedElements());
  }

  public static void showNotification(@NotNull @Nls String message, @NotNull RelativePoint point) {
    JBPopupFactory.getInstance().createMessage(message).show(point);
  }

  /** Runs the change as one command of the builder's project, so it is undone in one step. */
  public static void performCommand(@NotNull DiagramBuilder builder, @NotNull Runnable runnable, @Nls String name,
                                    @Nullable String groupId, PsiElement @NotNull ... affectedElements) {
    // A null groupId leaves the command ungrouped, so consecutive commands undo separately.
    CommandProcessor.getInstance().executeCommand(builder.getProject(), runnable, name, groupId);
  }
}
