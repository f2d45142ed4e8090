/*
 * A menu action that switches a diagram to one named scope. When performed, it sets that scope on
 * the scope manager of the builder's current data model, refreshes the model and then redraws
 * through the builder. On each update it shows a selected or deselected icon by comparing its
 * scope with the manager's current scope. Every instance shares the two static icons.
 */
package com.intellij.uml.core.actions.scopes;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.uml.core.actions.visibility.DeselectedVisibilityIcon;
import com.intellij.uml.core.actions.visibility.SelectedVisibilityIcon;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class UmlChangeScopeAction extends DiagramAction {
  private static final @NotNull SelectedVisibilityIcon SELECTED_ICON = new SelectedVisibilityIcon();
  private static final @NotNull DeselectedVisibilityIcon DESELECTED_ICON = new DeselectedVisibilityIcon();

  private final @NotNull NamedScope myScope;
  private final @NotNull DiagramBuilder myBuilder;

  public UmlChangeScopeAction(@NotNull NamedScope scope, @NotNull DiagramBuilder builder) {
    super(scope.getPresentableName(), null, null);
    myScope = scope;
    myBuilder = builder;
  }

  @Override
  public void perform(@NotNull AnActionEvent e) {
    // The model is fetched from the builder on each call, so the action acts on whichever data
    // model the builder holds at that moment.
    DiagramDataModel<?> dataModel = myBuilder.getDataModel();
    DiagramScopeManager<?> scopeManager = dataModel.getScopeManager();
    // The assert only runs when assertions are enabled; otherwise a missing manager fails on the
    // next line.
    assert scopeManager != null : "Got null scope manager for UmlChangeScopeAction";
    // The scope must be set before refreshDataModel so that the refresh rebuilds the nodes for the
    // newly chosen scope.
    scopeManager.setCurrentScope(myScope);
    dataModel.refreshDataModel();
    // The second argument is true only for popup diagrams, so only those get their zoom level
    // updated after the change.
    boolean updateZoomLevel = myBuilder.isPopupMode();
    myBuilder.update(true, updateZoomLevel);
  }

  @Override
  public String getActionName() {
    return DiagramBundle.message("action.name.change.scope.to.0", myScope.getPresentableName());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setIcon(getActionIcon());
  }

  private Icon getActionIcon() {
    // This is an identity comparison: the icon shows as selected only when the manager returns
    // this very NamedScope instance, not merely an equal one.
    return myScope == Objects.requireNonNull(myBuilder.getDataModel().getScopeManager()).getCurrentScope() ? SELECTED_ICON : DESELECTED_ICON;
  }
}
