// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/** The dialog of a refactoring: its Refactor (OK) button runs {@link #doAction()}, which closes the dialog when done. */
public abstract class RefactoringDialog extends DialogWrapper {
  protected final Project myProject;
  private final Action myRefactorAction = new AbstractAction("Refactor") {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (doValidate() == null) doAction();
    }
  };

  /**
   * canBeParent is ignored here, and no Preview button is made; the platform uses both.
   */
  protected RefactoringDialog(Project project, boolean canBeParent) {
    super(project);
    myProject = project;
  }

  protected abstract void doAction();

  protected Action getRefactorAction() {
    return myRefactorAction;
  }

  protected Action getOKAction() {
    return getRefactorAction();
  }

  /** Whether the dialog was closed by its refactoring. */
  public boolean isOK() {
    return getExitCode() == OK_EXIT_CODE;
  }

  protected boolean hasPreviewButton() {
    return true;
  }

  protected String getHelpId() {
    return null;
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  protected boolean postponeValidation() {
    return true;
  }

  /** The first problem with what the dialog holds; null when there is none. */
  protected ValidationInfo doValidate() {
    return null;
  }

  protected JComponent createNorthPanel() {
    return null;
  }
}
