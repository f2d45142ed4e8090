/*
 * Toggles the data model's show-dependencies flag, reloads the model and updates the builder; the
 * action's checked state mirrors that same flag.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.uml.UmlIcons;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class UmlShowDependencies extends DiagramAction {
  public UmlShowDependencies() {
    super(getName(), getName(), UmlIcons.Dependencies);
  }

  @Override
  public void perform(@NotNull final AnActionEvent e) {
    final DiagramBuilder builder = getBuilder(e);
    assert builder != null;

    final DiagramDataModel<?> model = builder.getDataModel();
    // The model is refreshed after the flag changes, so the reload sees the new value.
    model.setShowDependencies(!model.isShowDependencies());
    model.refreshDataModel();
    builder.update();
  }

  @Override
  public boolean isSelected(@NotNull final AnActionEvent e, final DiagramBuilder b) {
    return b.getDataModel().isShowDependencies();
  }

  @Override
  public String getActionName() {
    return getName();
  }

  /**
   * Static because the constructor passes its result to super(), where instance methods cannot yet
   * be called; the same text serves as both name and description.
   */
  @NotNull
  @Nls
  private static String getName() {
    return DiagramBundle.message("action.name.show.dependencies");
  }

  @Override
  public boolean isUndoable(@NotNull AnActionEvent e) {
    return false;
  }
}
