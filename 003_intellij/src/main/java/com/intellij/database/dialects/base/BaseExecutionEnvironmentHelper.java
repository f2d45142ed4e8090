/*
 * Holds no state of its own. Every answer is a constant, and the time-zone manager is one shared
 * object that reports the zone as fixed.
 */
package com.intellij.database.dialects.base;

import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlElement;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What a console session knows of an engine that tells nothing more: SSL unknown, time zone fixed, {@code SELECT 1} keeps alive. */
public class BaseExecutionEnvironmentHelper implements ExecutionEnvironmentHelper {
  /**
   * canChange answers false and changeTimeZone throws, alike for every instance.
   */
  private static final TimeZoneManager FIXED_TIME_ZONE = new TimeZoneManager() {
    @Override
    public boolean canChange() {
      return false;
    }

    @Override
    public void changeTimeZone(@NotNull DatabaseConnection connection, @NotNull String timeZone) {
      throw new UnsupportedOperationException("The session's time zone cannot be changed");
    }
  };

  /** The statement that reads the rows a statement's text describes. */
  protected @NotNull String generateSelectStatement(@NotNull String text, @NotNull SqlElement sqlElement) {
    // Wraps the text as a derived table aliased t, so "SELECT a FROM x" becomes "SELECT * FROM
    // (SELECT a FROM x) t". The text must therefore be a query that is valid as a subquery.
    return "SELECT * FROM (" + text + ") t";
  }

  @Override
  public @NotNull ThreeState getSslState(@NotNull DatabaseConnection connection) {
    // UNSURE: SSL is neither confirmed nor denied.
    return ThreeState.UNSURE;
  }

  @Override
  public @NotNull TimeZoneManager getTimeZoneManager() {
    return FIXED_TIME_ZONE;
  }

  @Override
  public @NotNull String getKeepAliveQuery(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return "SELECT 1";
  }

  @Override
  public @NotNull List<RowSortOrder<String>> getOrderByElements(@NotNull PsiFile fileWithOrderBy) {
    // No sort order is read from the file; the list is empty and immutable.
    return List.of();
  }
}
