package com.intellij.database.dialects.base;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import org.jetbrains.annotations.NotNull;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.function.Consumer;

/**
 * The DBMS_OUTPUT buffer of a session (Oracle's package, Db2 LUW's module): turned on before a request, read line by
 * line after it, and turned off. Oracle calls it from a PL/SQL block, Db2 with CALL.
 */
public class DbmsOutputHelper {
  private final Dbms myDbms;

  public DbmsOutputHelper(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  /** Turns the buffer on, without a size limit. */
  public void enable(@NotNull DatabaseConnection connection) throws SQLException {
    execute(connection, "DBMS_OUTPUT.ENABLE(NULL)");
  }

  public void disable(@NotNull DatabaseConnection connection) throws SQLException {
    execute(connection, "DBMS_OUTPUT.DISABLE()");
  }

  /** Reads the buffer's lines until GET_LINE reports no more (status 1) and hands them on as one text, if there were any. */
  public void processOutput(@NotNull DatabaseConnection connection, @NotNull Consumer<String> consumer) throws SQLException {
    StringBuilder text = new StringBuilder();
    // One prepared call is run again for each line.
    try (CallableStatement call = connection.getRemoteConnection().prepareCall(invocation("DBMS_OUTPUT.GET_LINE(?, ?)"))) {
      call.registerOutParameter(1, Types.VARCHAR);
      call.registerOutParameter(2, Types.INTEGER);
      while (true) {
        call.execute();
        // Any status other than 0 ends the loop, not only 1.
        if (call.getInt(2) != 0) break;
        String line = call.getString(1);
        if (!text.isEmpty()) text.append('\n');
        // A null line is kept as an empty one, so the line breaks stay in place.
        text.append(line == null ? "" : line);
      }
    }
    // An empty buffer sends nothing to the consumer.
    if (!text.isEmpty()) consumer.accept(text.toString());
  }

  private void execute(DatabaseConnection connection, String call) throws SQLException {
    try (Statement statement = connection.getRemoteConnection().createStatement()) {
      statement.execute(invocation(call));
    }
  }

  private String invocation(String call) {
    // Oracle gets BEGIN DBMS_OUTPUT.DISABLE(); END;, others get CALL DBMS_OUTPUT.DISABLE().
    return myDbms.isOracle() ? "BEGIN " + call + "; END;" : "CALL " + call;
  }
}
