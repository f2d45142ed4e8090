// Stand-in of the host's API, written from this project's callers.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.Icon;

public abstract class ProjectTemplatesFactory {
  public abstract String[] getGroups();

  public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);

  public Icon getGroupIcon(String group) {
    return null;
  }
}
