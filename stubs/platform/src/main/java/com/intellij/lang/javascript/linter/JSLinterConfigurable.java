// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

/** The settings page of a linter. */
public abstract class JSLinterConfigurable<S> implements Configurable {
  private final Project myProject;
  private final Class<? extends JSLinterConfiguration<S>> myConfigurationClass;
  private final boolean myFullModeDialog;

  protected JSLinterConfigurable(Project project, Class<? extends JSLinterConfiguration<S>> configurationClass, boolean fullModeDialog) {
    myProject = project;
    myConfigurationClass = configurationClass;
    myFullModeDialog = fullModeDialog;
  }

  public abstract String getDisplayName();

  public Project getProject() {
    return myProject;
  }

  public JSLinterConfiguration<S> getConfiguration() {
    return JSLinterConfiguration.getInstance(myProject, myConfigurationClass);
  }

  public boolean isFullModeDialog() {
    return myFullModeDialog;
  }
}
