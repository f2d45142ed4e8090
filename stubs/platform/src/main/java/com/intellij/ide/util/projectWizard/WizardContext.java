// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public class WizardContext extends UserDataHolderBase {
  private final Project myProject;

  public WizardContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
