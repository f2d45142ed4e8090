// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.util.List;

/** Turns an engine's errors into what the user reads, with fixes where there are some. */
public interface DatabaseErrorHandler {
  DbmsExtension<DatabaseErrorHandler> EP = new DbmsExtension<>("com.intellij.database.errorHandler");

  /** A fix the user may apply, e.g. in the data source's settings. */
  interface Fix {
    @Nls String getName();

    void apply(@Nullable DatabaseConfigEditor editor);
  }

  /** An error whose message is already the user's, with its fixes. */
  class KnownException extends Exception {
    public final List<Fix> fixes;

    public KnownException(@Nls @NotNull String message, @NotNull List<Fix> fixes) {
      super(message);
      this.fixes = List.copyOf(fixes);
    }
  }

  @NotNull String getErrorMessage(@Nullable LocalDataSource dataSource, @NotNull Throwable original, @NotNull Throwable cause,
                                  @Nullable Consumer<? super Fix> fixes);

  /** Whether the error asks for a password: null when it cannot be told. */
  @Nullable Boolean mayRequestPassword(@NotNull SQLException e);

  boolean isPasswordExpired(@NotNull SQLException e);

  boolean isConnectionUnusable(@NotNull SQLException e);

  /** Where in the query text the error is, or -1 when the error does not tell. */
  default int getErrorOffsetFromException(@NotNull Project project, @NotNull Throwable error, @NotNull String queryText) {
    return -1;
  }
}
