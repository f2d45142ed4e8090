// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A settings page of a data source or a driver, editing a copy of it. */
public abstract class AbstractDatabaseConfigurable<T> {
  private final @Nullable Project myProject;
  private final JPanel myAdvancedPanel = new JPanel();

  protected AbstractDatabaseConfigurable(@Nullable Project project) {
    myProject = project;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  /** Shows the page's Advanced tab and returns it. */
  public JComponent selectAdvancedPanel() {
    return myAdvancedPanel;
  }
}
