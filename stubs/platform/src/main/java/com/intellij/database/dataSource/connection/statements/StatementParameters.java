// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** The parameters of a statement, in order; an out parameter is registered at its index. */
public class StatementParameters {
  private final List<Object[]> myParameters = new ArrayList<>();

  public @NotNull StatementParameters text(@Nullable String value) {
    myParameters.add(new Object[]{value, Types.VARCHAR, false});
    return this;
  }

  public @NotNull StatementParameters integer(@Nullable Integer value) {
    myParameters.add(new Object[]{value, Types.INTEGER, false});
    return this;
  }

  /** An out parameter at the index, of the SQL type. */
  public @NotNull StatementParameters parameter(int index, int sqlType) {
    while (myParameters.size() < index) myParameters.add(null);
    myParameters.set(index - 1, new Object[]{null, sqlType, true});
    return this;
  }

  public @NotNull ParameterizedStatementDecoration asDecoration() {
    return new ParameterizedStatementDecoration(this);
  }

  public @NotNull CallableStatementData asCallData(@NotNull String sql) {
    return new CallableStatementData(sql, this);
  }

  void bind(@NotNull PreparedStatement statement) throws SQLException {
    for (int i = 0; i < myParameters.size(); i++) {
      Object[] p = myParameters.get(i);
      if (p == null) continue;
      if ((Boolean)p[2]) ((java.sql.CallableStatement)statement).registerOutParameter(i + 1, (Integer)p[1]);
      else if (p[0] == null) statement.setNull(i + 1, (Integer)p[1]);
      else statement.setObject(i + 1, p[0], (Integer)p[1]);
    }
  }
}
