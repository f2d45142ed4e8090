// Stand-in of the host's API, written from this project's callers: PostgreSQL catalog queries of the host.
package com.intellij.database.dialects;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.DasTable;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DdlBuilder;
import org.jetbrains.annotations.NotNull;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class PgDialectHelper {
  private PgDialectHelper() {
  }

  /** The text as a string literal. */
  public static @NotNull String str(@NotNull String s) {
    return "'" + s.replace("'", "''") + "'";
  }

  /** The name of the type joined as {@code alias} ({@link #joinType}), read as column {@code name}. */
  public static @NotNull String typeArg(@NotNull String alias, @NotNull String name, @NotNull String column, boolean isPre81) {
    return alias + ".typname as " + name;
  }

  /** Joins {@code pg_type} as {@code alias} on the type column. */
  public static @NotNull String joinType(@NotNull String alias, @NotNull String column, boolean isPre81) {
    return "left join pg_type " + alias + " on " + alias + ".oid = " + column;
  }

  /** The argument names and the names of the first {@code limit} argument types ({@link #join}), each followed by a comma. */
  public static @NotNull String select(int limit, boolean isPre81) {
    StringBuilder sb = new StringBuilder("       proargnames,\n");
    for (int i = 0; i < limit; i++) sb.append("       t").append(i).append(".typname as argtype").append(i).append(",\n");
    return sb.toString();
  }

  /** Joins {@code pg_type} for the first {@code limit} argument types. */
  public static @NotNull String join(int limit, boolean isPre81) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < limit; i++) {
      sb.append("  left join pg_type t").append(i).append(" on t").append(i).append(".oid = proargtypes[").append(i).append("]\n");
    }
    return sb.toString();
  }

  /** Writes a function's arguments and result type from a row of the query made with {@link #select} and {@link #typeArg}. */
  public static final class SignatureBuilder {
    private final boolean myPre81;
    private final RemoteResultSet myRs;

    public SignatureBuilder(boolean isPre81, @NotNull RemoteResultSet rs) {
      myPre81 = isPre81;
      myRs = rs;
    }

    public @NotNull DdlBuilder buildArguments(@NotNull DdlBuilder builder) throws SQLException {
      int count = myRs.getInt("pronargs");
      Array namesArray = myRs.getArray("proargnames");
      Object[] names = namesArray == null ? new Object[0] : (Object[])namesArray.getArray();
      for (int i = 0; i < count; i++) {
        if (i > 0) builder.symbol(",").space();
        Object name = i < names.length ? names[i] : null;
        if (name != null && !name.toString().isEmpty()) builder.identifier(name.toString()).space();
        builder.plain(String.valueOf(myRs.getString("argtype" + i)));
      }
      return builder;
    }

    public @NotNull DdlBuilder buildReturn(@NotNull DdlBuilder builder) throws SQLException {
      if (myRs.getBoolean("proretset")) builder.keyword("SETOF").space();
      return builder.plain(String.valueOf(myRs.getString("rettype")));
    }
  }

  /** The table's CREATE TABLE statement, from its columns (type, NOT NULL, default) and constraints in the catalog. */
  public static @NotNull String getTableDefinition(@NotNull DasTable table, @NotNull DatabaseConnection connection) throws SQLException {
    String columns = "select quote_ident(a.attname), pg_catalog.format_type(a.atttypid, a.atttypmod), a.attnotnull, " +
                     "pg_catalog.pg_get_expr(d.adbin, d.adrelid) " +
                     "from pg_catalog.pg_attribute a join pg_catalog.pg_class c on c.oid = a.attrelid " +
                     "join pg_catalog.pg_namespace n on n.oid = c.relnamespace " +
                     "left join pg_catalog.pg_attrdef d on d.adrelid = a.attrelid and d.adnum = a.attnum " +
                     "where n.nspname = ? and c.relname = ? and a.attnum > 0 and not a.attisdropped order by a.attnum";
    String constraints = "select quote_ident(k.conname), pg_catalog.pg_get_constraintdef(k.oid) from pg_catalog.pg_constraint k " +
                         "join pg_catalog.pg_class c on c.oid = k.conrelid join pg_catalog.pg_namespace n on n.oid = c.relnamespace " +
                         "where n.nspname = ? and c.relname = ? order by k.contype desc, k.conname";
    List<String> lines = new ArrayList<>();
    for (String query : new String[]{columns, constraints}) {
      try (PreparedStatement statement = connection.getRemoteConnection().prepareStatement(query)) {
        statement.setString(1, DasUtil.getSchema(table));
        statement.setString(2, table.getName());
        try (ResultSet rs = statement.executeQuery()) {
          while (rs.next()) {
            if (query == constraints) {
              lines.add("constraint " + rs.getString(1) + " " + rs.getString(2));
              continue;
            }
            String line = rs.getString(1) + " " + rs.getString(2) + (rs.getBoolean(3) ? " not null" : "");
            lines.add(rs.getString(4) == null ? line : line + " default " + rs.getString(4));
          }
        }
      }
    }
    String name;
    try (PreparedStatement statement = connection.getRemoteConnection().prepareStatement("select quote_ident(?) || '.' || quote_ident(?)")) {
      statement.setString(1, DasUtil.getSchema(table));
      statement.setString(2, table.getName());
      try (ResultSet rs = statement.executeQuery()) {
        rs.next();
        name = rs.getString(1);
      }
    }
    return "create table " + name + "\n(\n    " + String.join(",\n    ", lines) + "\n);\n";
  }
}
