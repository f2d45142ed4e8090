/*
 * Fetches the source text of Exasol views, functions and scripts from the system catalog. Three
 * parameterized statements are prepared once and reused for every object. Each object is routed by
 * its kind, and its text is handed to a consumer. All three statements are closed at the end,
 * whether the loop finishes or fails.
 */
package com.intellij.database.dialects.exasol;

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

public class ExaDefinitionProvider extends AbstractDefinitionProvider {
  /**
   * Each statement takes the object name first and the schema second, which matches the order the
   * parameters are bound in fetchSources.
   */
  private static final String VIEW_STMT = "SELECT VIEW_TEXT FROM SYS.EXA_ALL_VIEWS WHERE VIEW_NAME = ? AND VIEW_SCHEMA = ?";
  /**
   * The catalog text is prefixed with 'CREATE ' in SQL, so the fetched routine source reads as a
   * full statement.
   */
  private static final String FUNCTION_STMT = "SELECT 'CREATE ' || FUNCTION_TEXT FROM SYS.EXA_ALL_FUNCTIONS WHERE FUNCTION_NAME = ? AND FUNCTION_SCHEMA = ?";
  private static final String SCRIPT_STMT = "SELECT SCRIPT_TEXT FROM SYS.EXA_ALL_SCRIPTS WHERE SCRIPT_NAME = ? AND SCRIPT_SCHEMA = ?";

  /**
   * Accepts the same three kinds that fetchSources routes; any other object gets no definition
   * from this provider.
   */
  public boolean isSupported(@NotNull DasObject object) {
    ObjectKind kind = object.getKind();
    return kind == ObjectKind.VIEW || kind == ObjectKind.ROUTINE || kind == ObjectKind.SCRIPT;
  }

  @Override
  protected void fetchSources(@NotNull Iterable<? extends DasObject> objects,
                              @NotNull DatabaseConnection connection,
                              @NotNull PairConsumer<DasObject, Object> consumer) {
    // These start as null so the finally block can close whichever statements were created before
    // a failure.
    ReusableSmartStatement<ParameterizedStatementDecoration> valueStatementViews = null;
    ReusableSmartStatement<ParameterizedStatementDecoration> valueStatementRoutines = null;
    ReusableSmartStatement<ParameterizedStatementDecoration> valueStatementScripts = null;
    try {
      // The statements are built once from the connection and reused, so a batch of many objects
      // does not re-prepare SQL per object.
      SmartStatements smartStatements = SmartStatements.poweredBy(connection);
      valueStatementViews = smartStatements.parameterized().reuse(VIEW_STMT);
      valueStatementRoutines = smartStatements.parameterized().reuse(FUNCTION_STMT);
      valueStatementScripts = smartStatements.parameterized().reuse(SCRIPT_STMT);
      for (DasObject object : objects) {
        ObjectKind kind = object.getKind();
        ReusableSmartStatement<ParameterizedStatementDecoration> toExecute;
        if (kind == ObjectKind.VIEW) {
          toExecute = valueStatementViews;
        }
        else if (kind == ObjectKind.ROUTINE) {
          toExecute = valueStatementRoutines;
        }
        else if (kind == ObjectKind.SCRIPT) {
          toExecute = valueStatementScripts;
        }
        else {
          // Objects of any other kind are skipped, and the consumer is never called for them.
          continue;
        }
        // The binding order, name then schema, must match the placeholder order in the three SQL
        // strings.
        StatementParameters parameters = new StatementParameters()
          .text(DasUtil.getName(object))
          .text(DasUtil.getSchema(object));
        // FIRST_STRING keeps the first string result. That result passes through EitherKt.any
        // before it reaches the consumer.
        consumer.consume(object, EitherKt.any(toExecute.execute(parameters.asDecoration(), StandardResultsProcessors.FIRST_STRING)));
      }
    }
    finally {
      // closeSafe is called for all three, including any still null because setup stopped early.
      DbImplUtil.closeSafe(valueStatementViews);
      DbImplUtil.closeSafe(valueStatementRoutines);
      DbImplUtil.closeSafe(valueStatementScripts);
    }
  }
}
