package com.intellij.database.dialects.base;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.base.generator.dml.BaseInsertRowsGenerator;
import com.intellij.database.dialects.base.generator.dml.BaseSelectGenerator;
import com.intellij.database.dialects.base.generator.dml.BaseUpdateRowGenerator;
import com.intellij.database.dialects.base.generator.dml.DmlGenerator;
import com.intellij.database.dialects.base.generator.dml.QueryColumnsGenerator;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.dml.DmlHelper;
import com.intellij.database.script.generator.dml.DmlTask;
import com.intellij.database.script.generator.dml.InsertRowsTask;
import com.intellij.database.script.generator.dml.QueryColumnsTask;
import com.intellij.database.script.generator.dml.SelectTask;
import com.intellij.database.script.generator.dml.UpdateRowTask;
import com.intellij.database.util.DdlBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Writes the data editor's statements for an engine: SELECT of a page of rows (with the row id where the engine has
 * one), INSERT of new rows, UPDATE of a row; engines with other limit syntax or row ids override those pieces.
 */
public class BaseDmlHelper implements DmlHelper {
  /** Engines that write {@code LIMIT n OFFSET m} at the end. */
  public static final Set<Dbms> DEFAULT_LIMIT_DBS = Set.of(Dbms.POSTGRES, Dbms.GREENPLUM, Dbms.REDSHIFT, Dbms.MYSQL, Dbms.MARIA,
                                                           Dbms.SQLITE, Dbms.H2, Dbms.HSQL, Dbms.CLICKHOUSE, Dbms.HIVE,
                                                           Dbms.BIGQUERY, Dbms.EXASOL);
  /** Engines that write {@code TOP n} after SELECT. */
  public static final Set<Dbms> TOP_LIMIT_DBS = Set.of(Dbms.MSSQL, Dbms.SYBASE);

  protected final Dbms dbms;

  public BaseDmlHelper(@NotNull Dbms dbms) {
    this.dbms = dbms;
  }

  public @NotNull LimitPlace getPlaceForLimit() {
    // END matches appendLimit here, which writes nothing at the beginning.
    return LimitPlace.END;
  }

  /** {@code LIMIT n OFFSET m} at the end; nothing at the beginning. */
  public @NotNull DdlBuilder appendLimit(@NotNull DdlBuilder builder, @NotNull DatabaseDialectEx dialect, int limit, int offset,
                                         boolean atBeginning) {
    if (atBeginning) return builder;
    // With limit 10 and offset 20 this gives " LIMIT 10 OFFSET 20"; an offset of 0 or less leaves
    // out OFFSET.
    builder.space().keyword("LIMIT").space().number(limit);
    return offset > 0 ? builder.space().keyword("OFFSET").space().number(offset) : builder;
  }

  /** {@code TOP n } (or another keyword) after SELECT. */
  protected @NotNull DdlBuilder top(@NotNull DdlBuilder builder, @NotNull String keyword, int limit) {
    // The trailing space lets the column list follow, e.g. SELECT TOP 10 a, b.
    return builder.keyword(keyword).space().number(limit).space();
  }

  /** The query wrapped to keep its first rows by ROWNUM: {@code SELECT * FROM (} before it, {@code ) WHERE ROWNUM <= n} after. */
  protected @NotNull DdlBuilder rowNumLimit(@NotNull DdlBuilder builder, int limit, boolean atBeginning) {
    // Called twice, once before and once after the query: SELECT * FROM ( SELECT ... ) WHERE
    // ROWNUM <= 10. There is no offset in this form.
    if (atBeginning) return builder.keyword("SELECT").space().symbol("*").space().keyword("FROM").space().symbol("(");
    return builder.symbol(")").space().keyword("WHERE").space().keyword("ROWNUM").space().symbol("<=").space().number(limit);
  }

  /** {@code FETCH FIRST n ROWS ONLY} at the end. */
  protected @NotNull DdlBuilder fetchFirst(@NotNull DdlBuilder builder, int limit) {
    // No offset in this form either.
    return builder.space().keywords("FETCH", "FIRST").space().number(limit).space().keywords("ROWS", "ONLY");
  }

  /** The row id column after the selected ones; engines without row ids write nothing. */
  public @NotNull DdlBuilder appendRowId(@NotNull DdlBuilder builder, @NotNull String alias) {
    return builder;
  }

  public @NotNull DdlBuilder appendFromTable(@NotNull DdlBuilder builder, @NotNull DasTable table, @NotNull String alias) {
    return builder.keyword("FROM").space().qualifiedRef(table).space().alias(alias);
  }

  /** Whether the data editor may change rows of objects of the kind. */
  public boolean isEditableTable(@Nullable ObjectKind kind) {
    // Only plain tables; views, other kinds and a null kind are read-only.
    return kind == ObjectKind.TABLE;
  }

  @Override
  public boolean getSupportsInsertDefaultValues() {
    return true;
  }

  /** The generator that writes the task's statement, or null when the engine writes none for it. */
  @SuppressWarnings("unchecked")
  public <OUT> @Nullable DmlGenerator<OUT, DmlTask<OUT>> getGenerator(@NotNull DmlTask<? extends OUT> task) {
    Object generator;
    // Only the select generator gets this helper, which supplies its limit, row id and FROM
    // clause. A task of no listed kind gives null.
    if (task instanceof SelectTask select) generator = new BaseSelectGenerator(select, dbms, this);
    else if (task instanceof InsertRowsTask insert) generator = new BaseInsertRowsGenerator(insert, dbms);
    else if (task instanceof UpdateRowTask update) generator = new BaseUpdateRowGenerator(update, dbms);
    else if (task instanceof QueryColumnsTask columns) generator = new QueryColumnsGenerator(columns);
    else return null;
    // Unchecked: relies on each generator producing the OUT of the task it was built for.
    return (DmlGenerator<OUT, DmlTask<OUT>>)generator;
  }

  @Override
  public <OUT> OUT generate(@NotNull DmlTask<? extends OUT> task) {
    DmlGenerator<OUT, DmlTask<OUT>> generator = getGenerator(task);
    // A null generator becomes an exception naming the engine and the task's class.
    if (generator == null) throw new UnsupportedOperationException(dbms + " writes no statement for " + task.getClass().getSimpleName());
    return generator.generate();
  }
}
