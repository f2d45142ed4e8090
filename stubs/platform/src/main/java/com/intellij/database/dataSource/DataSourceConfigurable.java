// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The settings page of a data source. */
public class DataSourceConfigurable extends AbstractDatabaseConfigurable<LocalDataSource> {
  private final LocalDataSource myDataSource;

  public DataSourceConfigurable(@Nullable Project project, @NotNull LocalDataSource dataSource) {
    super(project);
    myDataSource = dataSource;
  }

  /** The data source as the page edits it. */
  public @NotNull LocalDataSource getTempDataSource() {
    return myDataSource;
  }
}
