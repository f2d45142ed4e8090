// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console;

import com.intellij.database.Dbms;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.AutoValueDescriptor;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Runs the statements of consoles and of the data editor: a session's requests, on its connection. */
public final class JdbcEngine {
  private DatabaseSession mySession;
  private DatabaseConnection myConnection;

  private JdbcEngine() {
  }

  public JdbcEngine(@NotNull DatabaseSession session, @NotNull DatabaseConnection connection) {
    mySession = session;
    myConnection = connection;
  }

  /** The connection the engine runs requests on. */
  public @Nullable DatabaseConnection getCurrentConnection() {
    return myConnection;
  }

  /** Runs the request's statement, between telling the session's auditors that it started and that it finished. */
  public void process(@NotNull DataRequest request) {
    DataRequest.Context context = new DataRequest.Context(this, request);
    mySession.getMessageBus().fireRequestStarted(context);
    try (Statement statement = myConnection.getRemoteConnection().createStatement()) {
      statement.execute(request.getSql());
    }
    catch (SQLException e) {
      context.reportException(e, request.getSql());
    }
    finally {
      mySession.getMessageBus().fireRequestFinished(context);
    }
  }

  /** An update the user was asked to confirm as unsafe, and rolled back. */
  public static class UnsafeUpdateRolledBackException extends Exception {
    public UnsafeUpdateRolledBackException(@NotNull String message) {
      super(message);
    }
  }

  /** A builder that keeps the offset of each placeholder it writes. */
  public static class OffsetSavingBuilder extends DdlBuilder {
    private final List<Integer> myOffsets = new ArrayList<>();

    public OffsetSavingBuilder(@NotNull DdlBuilder settings) {
      withDialect(settings.getDialect()).qualifyReferences(settings.isQualifyReferences());
      plain(settings.getStatement());
    }

    @Override
    public @NotNull DdlBuilder placeholder() {
      myOffsets.add(length());
      return super.placeholder();
    }

    public int @NotNull [] getOffsets() {
      return myOffsets.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void clear() {
      super.clear();
      myOffsets.clear();
    }
  }

  /** Whether the value is written into the statement rather than bound: the reserved values are SQL words. */
  public static boolean shouldValueBeInlined(@Nullable Object value, @Nullable String typeName, @NotNull Dbms dbms) {
    return value instanceof ReservedCellValue;
  }

  /** Writes DEFAULT for a value that is the column's default, a placeholder otherwise. */
  public static @NotNull Consumer<DdlBuilder> defaultOrPlaceholder(@NotNull AutoValueDescriptor descriptor) {
    return builder -> {
      if (descriptor.hasDefault()) builder.keyword("DEFAULT");
      else builder.placeholder();
    };
  }
}
