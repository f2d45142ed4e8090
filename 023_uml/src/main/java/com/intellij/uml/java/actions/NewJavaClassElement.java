package com.intellij.uml.java.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramCreateNewNodeElementAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.psi.PsiClass;

import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a new member in the one selected class of the diagram, as one command, then shows the
 * member's category.
 */
public abstract class NewJavaClassElement extends DiagramCreateNewNodeElementAction {
  protected NewJavaClassElement(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  /** The category the new member is shown under. */
  public abstract DiagramCategory getCategory();

  /** What creates the member, after asking the user for it; null when the user cancels. */
  @Nullable
  public abstract Runnable createWriteAction(PsiClass aClass, DiagramBuilder builder);

  /**
   * Names the command in which the member is created.
   */
  public abstract String getActionName();

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enabled only when exactly one selected node stands for a class.
    e.getPresentation().setEnabled(getSelectedClass(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DiagramBuilder builder = DiagramAction.getBuilder(e);
    PsiClass aClass = getSelectedClass(e);
    if (builder == null || aClass == null) return;
    // The user is asked before the command starts, so a cancelled dialog changes nothing.
    Runnable writeAction = createWriteAction(aClass, builder);
    if (writeAction == null) return;
    DiagramAction.performCommand(builder, writeAction, getActionName(), null, aClass);
    // Turns the member's category on, so the new member shows even if that category was hidden.
    builder.getDataModel().getNodeContentManager().setCategoryEnabled(getCategory(), true);
    builder.update(true, false);
  }

  @SuppressWarnings("rawtypes")
  @Nullable
  private static PsiClass getSelectedClass(@NotNull AnActionEvent e) {
    List<DiagramNode> selected = DiagramAction.getSelectedNodes(e);
    // Any other number of selected nodes gives no class.
    Object element = selected.size() == 1 ? selected.get(0).getIdentifyingElement() : null;
    return element instanceof PsiClass ? (PsiClass)element : null;
  }
}
