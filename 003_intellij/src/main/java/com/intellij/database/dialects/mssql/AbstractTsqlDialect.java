/*
 * Holds behaviour shared by T-SQL dialects. The search path is a database, switched with a `use`
 * statement, and binary values are written as hex literals. The class reports support for table
 * info, INSERT INTO, view and procedure definitions and loading the database list, but not empty
 * tables. Dropping sequences is rejected outright.
 */
package com.intellij.database.dialects.mssql;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DialectUtils;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractTsqlDialect extends AbstractDatabaseDialect implements DatabaseDialect {
  protected AbstractTsqlDialect(TypeHelper typeHelper) {
    super(typeHelper);
  }

  @Override
  protected void sqlParameter(@NotNull DdlBuilder builder, DasArgument parameter, boolean longMode) {
    DialectUtils.sqlParameter(builder, parameter, longMode, 2, false);
  }

  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade) {
    // Always throws, with a message that names the dialect's display name, so a caller must not
    // ask this dialect to drop a sequence.
    throw new UnsupportedOperationException(DatabaseBundle.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public boolean supportsTableInfo() {
    return true;
  }

  @Override
  public ObjectKind getSearchPathObjectKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // Returns null when the current path element is not a database, for example a schema, so that
    // no switch statement is produced.
    if (current.kind != ObjectKind.DATABASE) return null;
    // The name is quoted by the naming service according to the code style's quote priority, so a
    // name needing quotes arrives already quoted.
    String database = getNamingService().catToScript(current.getName(), current.kind, getCodeStyle().getQuotesPriority());
    // A current database named sales that needs no quoting gives `use sales`.
    return String.format("use %s", database);
  }

  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return true;
  }

  @Override
  public boolean supportsViewDefinition() {
    return true;
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return true;
  }

  @Override
  public @NotNull String getBinaryLiteralString(byte @NotNull [] binaryData) {
    // The result is the hex text of the bytes behind a `0x` prefix; an empty array gives just
    // `0x`.
    return "0x" + DialectUtils.toHexString(binaryData);
  }

  @Override
  public boolean supportsLoadDatabaseList() {
    return true;
  }
}
