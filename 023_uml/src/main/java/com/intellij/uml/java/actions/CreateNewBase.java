package com.intellij.uml.java.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.DiagramCreateNewElementAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a new Java class of some kind, named by the user, in the directory of the selected class
 * or package, and adds it to the diagram.
 */
public abstract class CreateNewBase extends DiagramCreateNewElementAction {
  /**
   * The same text serves as both the action's name and its description.
   */
  protected CreateNewBase(@NotNull Supplier<String> text, @Nullable Icon icon) {
    super(text, text, icon);
  }

  /** The title of the dialog asking for the name. */
  public abstract String getTitle();

  /** The new class, or null when it cannot be created. */
  @Nullable
  public abstract PsiClass create(PsiDirectory directory, String name);

  /**
   * Names the command in which the class is created and added.
   */
  public abstract String getActionName();

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Off unless exactly one class, or one package lying in a single directory, is selected, so
    // actionPerformed always has a target.
    e.getPresentation().setEnabled(getTargetDirectory(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DiagramBuilder builder = DiagramAction.getBuilder(e);
    PsiDirectory directory = getTargetDirectory(e);
    if (builder == null || directory == null) return;
    // The same text is both the prompt and the dialog title; null means the user cancelled.
    String name = Messages.showInputDialog(builder.getProject(), getTitle(), getTitle(), null);
    // Blank names are refused; any other name is trimmed before the class is created.
    if (name == null || name.isBlank()) return;
    // Creating the class and adding it to the model run inside one command on the target
    // directory.
    DiagramAction.performCommand(builder, () -> {
      PsiClass created = create(directory, name.trim());
      // The diagram is refreshed only when the class was created and the model accepted it.
      if (created != null && builder.getDataModel().addElement(created) != null) builder.update(true, true);
    }, getActionName(), null, directory);
  }

  /** The directory of the one selected class, or the only directory of the one selected package. */
  @SuppressWarnings("rawtypes")
  @Nullable
  private static PsiDirectory getTargetDirectory(@NotNull AnActionEvent e) {
    List<DiagramNode> selected = DiagramAction.getSelectedNodes(e);
    if (selected.size() != 1) return null;
    Object element = selected.get(0).getIdentifyingElement();
    if (element instanceof PsiClass) {
      PsiFile file = ((PsiElement)element).getContainingFile();
      return file == null ? null : file.getContainingDirectory();
    }
    // A package may lie in several directories; with none or several there is no single target, so
    // null is returned.
    if (element instanceof PsiPackage && e.getProject() != null) {
      PsiDirectory[] directories = ((PsiPackage)element).getDirectories(GlobalSearchScope.allScope(e.getProject()));
      return directories.length == 1 ? directories[0] : null;
    }
    return null;
  }
}
