/*
 * Toggles whether one diagram category is enabled in a builder's node content manager, then
 * redraws the diagram to match. The selected state is read live from the content manager rather
 * than stored in a field, so perform() flips whatever state is current and getActionName() labels
 * the action as enabling or disabling accordingly.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.uml.editors.DiagramNodeEditorManager;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;

public class UmlCategorySwitcher extends DiagramAction implements Toggleable {
  @NotNull
  private final DiagramCategory myCategory;
  @NotNull
  private final DiagramBuilder myBuilder;

  public UmlCategorySwitcher(@NotNull final DiagramCategory category, @NotNull final DiagramBuilder builder) {
    super(category.getName(), "", category.getIcon());
    myCategory = category;
    myBuilder = builder;
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    // Any in-place node editing for this builder is stopped before the category state changes.
    DiagramNodeEditorManager.getInstance().stopEditing(myBuilder);
    // The new state is the inverse of the current one; setCategoryEnabled stores it and
    // onCategoryEnabled then notifies the manager, in that order.
    final boolean selected = !isSelected();
    final DiagramNodeContentManager contentManager = myBuilder.getDataModel().getNodeContentManager();
    contentManager.setCategoryEnabled(myCategory, selected);
    contentManager.onCategoryEnabled(myCategory, selected);
    // The data model is reloaded only when the category asks for it. The builder update after it
    // always runs, and its second flag is true in popup mode or when the category asks for a
    // layout refresh.
    if (myCategory.isRefreshDataModel()) {
      myBuilder.getDataModel().refreshDataModel();
    }
    myBuilder.update(true, myBuilder.isPopupMode() || myCategory.isRefreshLayout());
    if (myCategory.isFitContent()) {
      myBuilder.getGraph().fitGraph2DView();
    }
  }

  @Override
  public String getActionName() {
    return isSelected()
           ? DiagramBundle.message("action.name.disable.category", myCategory.getName())
           : DiagramBundle.message("action.name.enable.category", myCategory.getName());
  }

  private boolean isSelected() {
    return myBuilder.getDataModel().getNodeContentManager().isCategoryEnabled(myCategory);
  }

  public boolean isSelected(@NotNull AnActionEvent e, DiagramBuilder b) {
    return isSelected();
  }
}
