/*
 * Describes the HSQLDB dialect: which features it reports as supported and how it writes SQL for
 * the search path, view creation, drops and qualified names. View and routine definitions are read
 * back through INFORMATION_SCHEMA queries built as plain text, with names escaped by doubling
 * single quotes. The DDL methods append to the given builder and return it, so callers can keep
 * chaining output.
 */
package com.intellij.database.dialects.hsql;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.JBIterable;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HsqlDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected HsqlDialect() {
    super(new TypeHelper.HSQLTypeHelper());
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.HSQL;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "HSQLDB";
  }

  @Override
  public String getBinaryLiteralString(byte @NotNull [] binaryData) {
    // Puts an x in front of whatever literal the base dialect builds for the bytes.
    return "x" + super.getBinaryLiteralString(binaryData);
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Only a schema can become current; if the path's current element is any other kind, the
    // result is null.
    if (current.kind != ObjectKind.SCHEMA) {
      return null;
    }
    // The name is quoted or left bare according to the code style's quote priority before it goes
    // into set schema.
    String schemaName = getNamingService().catToScript(current.getName(), current.kind, getCodeStyle().getQuotesPriority());
    return String.format("set schema %s", schemaName);
  }

  @Override
  public DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition) {
    builder.keywords("CREATE", "VIEW").space();
    builder.qualifiedRef(view);
    JBIterable<? extends DasObject> columns = view.getDasChildren(ObjectKind.COLUMN);
    // With no columns the parenthesized list is left out, giving CREATE VIEW name AS definition.
    if (!columns.isEmpty()) {
      builder.symbol("(");
      // The length is recorded right after the opening parenthesis, so the first column gets no
      // leading comma and each later one does; for columns A and B this gives (A, B).
      int offset = builder.length();
      for (DasObject column : columns) {
        if (builder.length() != offset) {
          builder.symbol(", ");
        }
        builder.identifier(column);
      }
      builder.symbol(")");
    }
    // The definition text is appended verbatim after AS.
    return builder.space().keyword("AS").space().plain(definition);
  }

  @Override
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // The cascade flag plays no part here; the output is always DROP SEQUENCE followed by the
    // qualified name.
    return builder.keywords("DROP", "SEQUENCE").space().qualifiedRef(sequence);
  }

  @Override
  public @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade) {
    // As with sequences, cascade does not change the text, which is always DROP VIEW followed by
    // the qualified name.
    return builder.keywords("DROP", "VIEW").space().qualifiedRef(view);
  }

  @Override
  public boolean supportsEmptyTables() {
    return false;
  }


  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public @Nullable Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    // In a MessageFormat pattern a doubled quote yields one literal quote, so the name, which
    // fills {0}, and the schema, which fills {1}, both land inside SQL string literals.
    String templateStr = "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME = ''{0}'' and TABLE_SCHEMA = ''{1}'' ";
    return Pair.create(MessageFormat.format(templateStr, escapeQuotes(element.getName()), escapeQuotes(DasUtil.getSchema(element))),
                       DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // Same scheme as the view query, but against ROUTINES, with the routine name in {0} and the
    // schema in {1}.
    String templateStr = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_NAME = ''{0}'' and ROUTINE_SCHEMA = ''{1}'' ";
    return Pair.create(MessageFormat.format(templateStr, escapeQuotes(element.getName()), escapeQuotes(DasUtil.getSchema(element))),
                       DbImplUtilCore.ConcatenationProps.NO_CONCAT);
  }

  // doubles single quotes so the value stays inside an SQL string literal
  private static String escapeQuotes(String value) {
    // A null value stays null; for example it's becomes it''s.
    return value == null ? null : value.replace("'", "''");
  }

  @Override
  public @NotNull DdlBuilder qualifiedIdentifier(
    DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier
  ) {
    // The schema is derived from the qualifier and is the only qualifying level passed on, while
    // the remaining qualifier arguments are given as null.
    DasObject schema = DasUtil.getSchemaObject(qualifier);
    return builder.qualifiedRef(object, identifier, schema, DasUtil.getName(schema), null, null, null, null);
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }
}
