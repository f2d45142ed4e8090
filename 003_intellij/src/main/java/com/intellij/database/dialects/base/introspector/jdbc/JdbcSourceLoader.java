package com.intellij.database.dialects.base.introspector.jdbc;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

/** Loads the source text of model objects over JDBC, with the queries of the engine's dialect. */
public class JdbcSourceLoader {
  /**
   * Each engine can register its own loader under this extension point.
   */
  public static final DbmsExtension<JdbcSourceLoader> EP = new DbmsExtension<>("com.intellij.database.jdbcSourceLoader");

  /** Loads the object's source; false when the dialect cannot tell it. */
  public boolean loadSource(@NotNull DatabaseDialectEx dialect, @NotNull BasicModSourceAware object,
                            @NotNull DatabaseConnection connection) throws Exception {
    // Only routines have their source loaded here; anything else answers false without running a
    // query.
    return object instanceof DasRoutine && loadRoutine(dialect, object, connection);
  }

  /** Reads the routine's definition with the dialect's query. */
  protected boolean loadRoutine(@NotNull DatabaseDialectEx dialect, @NotNull BasicModSourceAware object,
                                @NotNull DatabaseConnection connection) throws Exception {
    // The instanceof check is repeated because subclasses can call this method directly.
    if (!dialect.supportsProcedureDefinition() || !(object instanceof DasRoutine routine)) return false;
    Pair<String, DbImplUtilCore.ConcatenationProps> query = dialect.sqlProcedureDefinition(routine);
    // The rows of the dialect's query are joined into a single text.
    String text = DbImplUtil.concatStringResults(connection, connection.getDbms(), query.first, 1, query.second);
    // The loaded text replaces the object's source as its original text.
    object.setSourceText(new SimpleCompositeText(text, CompositeText.Kind.ORIGINAL_TEXT));
    return true;
  }
}
