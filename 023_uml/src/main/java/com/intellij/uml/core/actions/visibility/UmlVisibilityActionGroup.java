/*
 * Submenu listing one ChangeVisibilityLevelAction per visibility level, in the order the builder's
 * visibility manager returns them, under a shared show icon.
 */
package com.intellij.uml.core.actions.visibility;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.project.DumbAware;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;

public class UmlVisibilityActionGroup extends DefaultActionGroup implements Toggleable, DumbAware {
  public UmlVisibilityActionGroup(@NotNull DiagramBuilder builder) {
    super(DiagramBundle.message("change.visibility.group.text"), true);

    // The children are created once in the constructor, so levels added to the manager later never
    // appear; each child still refreshes its own selected icon on update.
    DiagramVisibilityManager mgr = builder.getDataModel().getVisibilityManager();
    for (VisibilityLevel level : mgr.getVisibilityLevels()) {
      add(new ChangeVisibilityLevelAction(level, builder));
    }
    getTemplatePresentation().setIcon(AllIcons.Actions.Show);
  }
}
