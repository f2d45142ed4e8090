// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.util.DbImplUtilCore.ConcatenationProps;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What the database tooling knows of an engine's SQL: names, types, definition queries, DDL pieces, capabilities. */
public interface DatabaseDialect {
  /** The code style the dialect writes SQL in. */
  interface CodeStyle {
    /** The quote characters to try, in order, or null for the naming service's own order. */
    @Nullable String getQuotesPriority();
  }

  @NotNull Dbms getDbms();

  @NotNull String getDisplayName();

  @NotNull NamingService getNamingService();

  @NotNull CodeStyle getCodeStyle();

  @NotNull String getTypeName(@NotNull DataType dataType);

  String getBinaryLiteralString(byte @NotNull [] binaryData);

  int getJavaTypeForNativeType(@NotNull String nativeColumnTypeName);

  @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier);

  @Nullable String sqlSetSearchPath(@NotNull SearchPath path);

  ObjectKind getSearchPathObjectKind();

  boolean supportsSchemaChanging();

  boolean supportsEmptyTables();

  boolean supportsInsertInto();

  boolean supportsInsertDefaultIntoAutoVal();

  boolean supportsCommonTableExpression();

  boolean supportsLoadDatabaseList();

  boolean supportsTableInfo();

  boolean supportsTableDefinition();

  boolean supportsViewDefinition();

  boolean supportsSystemViewDefinition();

  boolean supportsProcedureDefinition();

  boolean supportsPackageDefinition();

  boolean supportsSequenceDefinition();

  boolean supportsSynonymDefinition();

  Pair<String, ConcatenationProps> sqlTableDefinition(@NotNull DasObject element);

  Pair<String, ConcatenationProps> sqlViewDefinition(@NotNull DasObject element);

  Pair<String, ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element);

  Pair<String, ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element);

  Pair<String, ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element);

  Pair<String, ConcatenationProps> sqlSequenceDefinition(@NotNull DasObject element);

  Pair<String, ConcatenationProps> sqlSynonymDefinition(@NotNull DasObject element);

  DdlBuilder sqlCreateView(@NotNull DdlBuilder builder, @NotNull DasTable view, @NotNull String definition);

  @NotNull DdlBuilder sqlDropView(@NotNull DdlBuilder builder, @NotNull DasTable view, boolean cascade);

  @NotNull DdlBuilder sqlDropProcedure(@NotNull DdlBuilder builder, @NotNull DasRoutine procedure);

  @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean cascade);

  /** Appends the clause that makes a column an identity column. */
  @NotNull DdlBuilder generated(@NotNull DdlBuilder builder);

  /** Whether the engine (at the version, null when unknown) has a row id pseudo-column. */
  boolean hasRowId(@Nullable Version version);

  boolean similarTo(@NotNull DatabaseDialect dialect);

  @Nullable SqlType getSqlType(@Nullable PsiElement refElement, @NotNull DbElement resolved);

  /** Whether running the statement at the element may change the schema, so that the data source is introspected after it. */
  boolean triggersIntrospection(@NotNull PsiElement element);
}
