/*
 * Builds the change-scope submenu of a diagram. Each time its children are requested, it reads the
 * scopes from the scope manager, sorts them by presentable name and wraps each one in a
 * UmlChangeScopeAction bound to the same builder. Because the list is rebuilt on every request,
 * scopes added later appear the next time the menu opens.
 */
package com.intellij.uml.core.actions.scopes;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Arrays;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UmlScopesActionGroup extends ActionGroup implements Toggleable, DumbAware {
  /**
   * Orders scopes by String.compareTo on the presentable name, which is case-sensitive, so "Zeta"
   * sorts before "alpha".
   */
  public static final @NotNull Comparator<NamedScope> NAMED_SCOPES_COMPARATOR = Comparator.comparing(NamedScope::getPresentableName);

  private final @NotNull DiagramBuilder myBuilder;
  private final @NotNull DiagramScopeManager<?> myScopeManager;

  public UmlScopesActionGroup(@NotNull DiagramBuilder builder, @NotNull DiagramScopeManager<?> scopeManager) {
    super(DiagramBundle.message("change.scope.group.text"), true);
    myBuilder = builder;
    myScopeManager = scopeManager;
    getTemplatePresentation().setIcon(AllIcons.General.Filter);
  }


  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    NamedScope[] scopes = myScopeManager.getScopes();
    // Sorts the array returned by getScopes in place, before the actions are created from it.
    Arrays.sort(scopes, NAMED_SCOPES_COMPARATOR);

    // One action per scope, in the sorted order; an empty scope array yields an empty submenu.
    AnAction[] actions = new AnAction[scopes.length];

    for (int i = 0; i < scopes.length; i++) {
      actions[i] = new UmlChangeScopeAction(scopes[i], myBuilder);
    }
    return actions;
  }
}
