// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.remote.jdbc.RemoteResultSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbImplUtil extends DbImplUtilCore {
  /** Reads a query's results. */
  @FunctionalInterface
  public interface ResultSetProcessor<T> {
    T process(@NotNull ResultSet resultSet) throws Exception;
  }

  /** Writes a value as a string literal of an engine. */
  public enum StringLiteralDecorator {
    /** Single quotes; a quote inside is doubled (MongoDB: escaped with a backslash, as JavaScript writes it). */
    PLAIN;

    public @NotNull String decorate(@NotNull String value, @NotNull Dbms dbms) {
      String escaped = dbms == Dbms.MONGO ? value.replace("\\", "\\\\").replace("'", "\\'") : value.replace("'", "''");
      return "'" + escaped + "'";
    }
  }

  /** The first column of every row. */
  public static final ResultSetProcessor<List<String>> RS_AS_STRING_LIST = rs -> {
    List<String> result = new ArrayList<>();
    while (rs.next()) result.add(rs.getString(1));
    return result;
  };

  /** Runs the query and hands its result set to the processor. */
  public static <T> T executeAndGetResult(@NotNull DatabaseConnection connection, @NotNull String sql,
                                          @NotNull ResultSetProcessor<T> processor) throws SQLException {
    try (Statement statement = connection.getRemoteConnection().createStatement();
         ResultSet rs = statement.executeQuery(sql)) {
      return processor.process(RemoteResultSet.wrap(rs));
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  /** The column (1-based; 0 is the first) of the query's rows, made one text as the props say. */
  public static @NotNull String concatStringResults(@NotNull DatabaseConnection connection, @NotNull Dbms dbms, @NotNull String sql,
                                                    int column, @NotNull ConcatenationProps props) throws SQLException {
    return executeAndGetResult(connection, sql, rs -> {
      StringBuilder sb = new StringBuilder();
      int index = Math.max(column, 1);
      boolean first = true;
      while (rs.next()) {
        String value = rs.getString(index);
        if (props == ConcatenationProps.LINES && !first) sb.append('\n');
        if (value != null) sb.append(value);
        first = false;
        if (props == ConcatenationProps.NO_CONCAT) break;
      }
      return sb.toString();
    });
  }

  /**
   * The first row of the query by column label; empty when there is no row. With {@code columnAndKey} pairs (a label,
   * then the key to put its value under) only those columns are taken. SQL arrays become {@code Object[]}.
   */
  public static @NotNull Map<String, Object> resultRowAsMap(@NotNull DatabaseConnection connection, @NotNull String sql,
                                                            String @NotNull ... columnAndKey) throws SQLException {
    return executeAndGetResult(connection, sql, rs -> {
      Map<String, Object> map = new LinkedHashMap<>();
      if (!rs.next()) return map;
      ResultSetMetaData metaData = rs.getMetaData();
      for (int i = 1; i <= metaData.getColumnCount(); i++) {
        Object value = rs.getObject(i);
        if (value instanceof Array array) value = array.getArray();
        String label = metaData.getColumnLabel(i);
        if (columnAndKey.length == 0) map.put(label, value);
        for (int j = 0; j + 1 < columnAndKey.length; j += 2) {
          if (columnAndKey[j].equalsIgnoreCase(label)) map.put(columnAndKey[j + 1], value);
        }
      }
      return map;
    });
  }

  /** The text with single quotes doubled, for a string literal. */
  public static @NotNull String escapeStr(@NotNull String s) {
    return s.replace("'", "''");
  }

  /** The text for a string literal; for a LIKE pattern with {@code ESCAPE '#'}, its {@code #}, {@code %} and {@code _} escaped. */
  public static @NotNull String escapeSql(@NotNull String s, boolean likePattern, @NotNull Dbms dbms) {
    String escaped = escapeStr(s);
    return likePattern ? escaped.replace("#", "##").replace("%", "#%").replace("_", "#_") : escaped;
  }

  /** Whether the page size stands for all rows. */
  public static boolean isPageSizeUnlimited(int pageSize) {
    return pageSize <= 0;
  }

  /** A builder for statements the data editor runs: names quoted and qualified by the dialect. */
  public static @NotNull DdlBuilder createBuilderForUIExec(@NotNull DatabaseDialect dialect) {
    return new DdlBuilder().withDialect(dialect).qualifyReferences(true);
  }

  /** The model object behind a PSI element, or the object itself. */
  @SuppressWarnings("unchecked")
  public static <T> T unwrap(T object) {
    return object instanceof DbElement element && element.getDelegate() != null ? (T)element.getDelegate() : object;
  }

  /** Marks a file as the source of a database object (the host's database editors open such files). */
  public static final com.intellij.openapi.util.Key<DasObject> SOURCE_OF_KEY = com.intellij.openapi.util.Key.create("database.source.of");

  /** The database object whose source the file is (a model element or its PSI), null for another file. */
  public static @Nullable Object findElement(@NotNull com.intellij.openapi.project.Project project, @NotNull com.intellij.openapi.vfs.VirtualFile file) {
    return file.getUserData(SOURCE_OF_KEY);
  }

  public static @Nullable LocalDataSource getLocalDataSource(@NotNull DbDataSource dataSource) {
    return dataSource.getDelegate() instanceof LocalDataSource local ? local : null;
  }

  /** Whether the data source's driver has its files. */
  public static boolean hasDriverFiles(@NotNull LocalDataSource dataSource) {
    return dataSource.getDatabaseDriver() != null && !dataSource.getDatabaseDriver().getArtifacts().isEmpty();
  }

  public static void closeSafe(@Nullable AutoCloseable closeable) {
    try {
      if (closeable != null) closeable.close();
    }
    catch (Exception ignored) {
    }
  }
}
