// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view.ui;

import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The settings page of a driver. */
public class DatabaseDriverConfigurable extends AbstractDatabaseConfigurable<DatabaseDriver> {
  private final DatabaseDriver myDriver;
  private final @Nullable DatabaseConfigEditor myController;

  public DatabaseDriverConfigurable(@Nullable Project project, @NotNull DatabaseDriver driver, @Nullable DatabaseConfigEditor controller) {
    super(project);
    myDriver = driver;
    myController = controller;
  }

  /** The driver as the page edits it. */
  public @NotNull DatabaseDriver getTempDriver() {
    return myDriver;
  }

  public @Nullable DatabaseConfigEditor getController() {
    return myController;
  }

  /** Moves the focus to the driver class field; the stand-in page shows no fields. */
  public void focusDriverClassSelector() {
  }
}
