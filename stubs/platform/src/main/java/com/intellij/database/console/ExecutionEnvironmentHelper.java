// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What a console session needs to know of its engine: SSL, the session time zone, keep-alive, sorting. */
public interface ExecutionEnvironmentHelper {
  DbmsExtension<ExecutionEnvironmentHelper> EP = new DbmsExtension<>("com.intellij.database.executionEnvironmentHelper");

  /** Changes the session's time zone. */
  interface TimeZoneManager {
    boolean canChange();

    void changeTimeZone(@NotNull DatabaseConnection connection, @NotNull String timeZone);
  }

  @NotNull ThreeState getSslState(@NotNull DatabaseConnection connection);

  @NotNull TimeZoneManager getTimeZoneManager();

  /** The statement that keeps an idle connection alive. */
  @NotNull String getKeepAliveQuery(@NotNull Project project, @NotNull LocalDataSource dataSource);

  /** The sort order written in a file of the engine's query language. */
  @NotNull List<RowSortOrder<String>> getOrderByElements(@NotNull PsiFile fileWithOrderBy);
}
