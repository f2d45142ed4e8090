/*
 * Fetches the source text of HSQLDB routines from INFORMATION_SCHEMA.ROUTINES. One parameterized
 * statement is prepared for each fetch and is reused for every routine among the given objects,
 * bound with that routine's schema and name. Each result goes to the consumer together with its
 * object, and the statement is closed when the loop ends or throws.
 */
package com.intellij.database.dialects.hsql;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.EitherKt;
import com.intellij.database.dataSource.connection.statements.ParameterizedStatementDecoration;
import com.intellij.database.dataSource.connection.statements.ReusableSmartStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.dataSource.connection.statements.StandardResultsProcessors;
import com.intellij.database.dataSource.connection.statements.StatementParameters;
import com.intellij.database.dialects.AbstractDefinitionProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.util.PairConsumer;

import org.jetbrains.annotations.NotNull;

public class HsqlDefinitionProvider extends AbstractDefinitionProvider {
  /**
   * The first parameter is the schema and the second the routine name, so the text binds in
   * fetchSources must keep that order.
   */
  private static final String ROUTINE_STMT = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES "
                                             + "WHERE ROUTINE_SCHEMA=? AND ROUTINE_NAME=?";

  @Override
  public boolean isSupported(@NotNull DasObject object) {
    ObjectKind kind = object.getKind();
    // Only routines are supported, which matches the single kind that fetchSources handles.
    return kind == ObjectKind.ROUTINE;
  }

  @Override
  protected void fetchSources(@NotNull Iterable<? extends DasObject> objects,
                              @NotNull DatabaseConnection connection,
                              @NotNull PairConsumer<DasObject, Object> consumer) {
    // Declared before the try so the finally block can reach it and close it even when preparing
    // or executing fails.
    ReusableSmartStatement<ParameterizedStatementDecoration> routineStmt = null;
    try {
      routineStmt = SmartStatements.poweredBy(connection).parameterized().reuse(ROUTINE_STMT);
      for (DasObject object : objects) {
        ObjectKind kind = object.getKind();
        // Objects of any other kind are skipped and get no consumer call.
        if (kind == ObjectKind.ROUTINE) {
          ReusableSmartStatement<ParameterizedStatementDecoration> statement = routineStmt;
          // The shared statement runs once per routine, and the first string of its result is what
          // the consumer receives.
          consumer.consume(object, EitherKt.any(statement.execute(new StatementParameters()
                                                                    .text(DasUtil.getSchema(object))
                                                                    .text(object.getName())
                                                                    .asDecoration(), StandardResultsProcessors.FIRST_STRING)));
        }
      }
    }
    finally {
      DbImplUtil.closeSafe(routineStmt);
    }
  }
}
