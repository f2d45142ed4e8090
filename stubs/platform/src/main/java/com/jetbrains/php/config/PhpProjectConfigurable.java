// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

/** The PHP page of the project settings, with its tabs. */
public class PhpProjectConfigurable implements Configurable {
  private final Project myProject;
  private boolean myRuntimeTabSelected;

  public PhpProjectConfigurable(Project project) {
    myProject = project;
  }

  @Override
  public String getDisplayName() {
    return "PHP";
  }

  /** Selects the PHP Runtime tab when the page opens; with focusOnSearch, the tab's search field. */
  public void openPhpRuntimeTab(boolean focusOnSearch) {
    myRuntimeTabSelected = true;
  }

  public boolean isPhpRuntimeTabSelected() {
    return myRuntimeTabSelected;
  }

  public Project getProject() {
    return myProject;
  }
}
