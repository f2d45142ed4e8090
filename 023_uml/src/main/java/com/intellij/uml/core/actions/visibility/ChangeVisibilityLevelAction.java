/*
 * A menu action that switches a diagram to one visibility level. When performed, it sets the level
 * on the data model's visibility manager, refreshes the model and updates the builder, which
 * relayouts only if the manager reports that a relayout is needed. Its icon marks whether its
 * level is the current one, both at construction and on each update.
 */
package com.intellij.uml.core.actions.visibility;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.uml.utils.DiagramBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ChangeVisibilityLevelAction extends DiagramAction {
  private static final @NotNull SelectedVisibilityIcon SELECTED_ICON = new SelectedVisibilityIcon();
  private static final @NotNull DeselectedVisibilityIcon DESELECTED_ICON = new DeselectedVisibilityIcon();

  private final @NotNull VisibilityLevel myLevel;
  private final @NotNull DiagramBuilder myBuilder;

  public ChangeVisibilityLevelAction(@NotNull VisibilityLevel level, @NotNull DiagramBuilder builder) {
    // The initial icon is computed here so the template presentation is already correct before the
    // first update; a static helper is used because the fields are not assigned yet.
    super(level.getDisplayName(), "", getActionIcon(builder.getDataModel().getVisibilityManager(), level));
    myLevel = level;
    myBuilder = builder;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setIcon(getActionIcon(myBuilder.getDataModel().getVisibilityManager(), myLevel));
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    DiagramDataModel<?> dataModel = myBuilder.getDataModel();
    DiagramVisibilityManager visibilityManager = dataModel.getVisibilityManager();
    // The level is set before the refresh so the refreshed model reflects the new visibility; the
    // relayout flag is read only after both steps.
    visibilityManager.setCurrentVisibilityLevel(myLevel);
    dataModel.refreshDataModel();
    myBuilder.update(true, visibilityManager.isRelayoutNeeded());
  }

  private static Icon getActionIcon(@NotNull DiagramVisibilityManager mgr, @NotNull VisibilityLevel level) {
    // Identity comparison: the icon shows as selected only when the manager's current level is
    // this very instance.
    return level == mgr.getCurrentVisibilityLevel() ? SELECTED_ICON : DESELECTED_ICON;
  }

  @Override
  public String getActionName() {
    return DiagramBundle.message("action.name.change.visibility.to.0", myLevel.getDisplayName());
  }
}
