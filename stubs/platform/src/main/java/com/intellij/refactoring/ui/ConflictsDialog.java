// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/** Lists the conflicts a refactoring found; continuing runs the callback, when one is given. */
public class ConflictsDialog extends DialogWrapper {
  private final MultiMap<PsiElement, String> myConflicts;
  private final Runnable myDoRefactoringRunnable;
  /**
   * Set only through the setter here; the platform's dialog has its own button for showing the
   * conflicts.
   */
  private boolean myShowConflicts;

  public ConflictsDialog(Project project, MultiMap<PsiElement, String> conflicts) {
    this(project, conflicts, null);
  }

  public ConflictsDialog(Project project, MultiMap<PsiElement, String> conflicts, Runnable doRefactoringRunnable) {
    super(project);
    myConflicts = conflicts;
    myDoRefactoringRunnable = doRefactoringRunnable;
    setTitle("Problems Detected");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    DefaultListModel<String> model = new DefaultListModel<>();
    for (String conflict : myConflicts.values()) model.addElement(conflict);
    return new JList<>(model);
  }

  /** Whether the user asked to see the conflicts in the usage view instead of going on. */
  public boolean isShowConflicts() {
    return myShowConflicts;
  }

  public void setShowConflicts(boolean showConflicts) {
    myShowConflicts = showConflicts;
  }

  /** Continues the refactoring: runs the callback. */
  public void continueRefactoring() {
    close(OK_EXIT_CODE);
    if (myDoRefactoringRunnable != null) myDoRefactoringRunnable.run();
  }
}
