/*
 * Describes the Sybase ASE dialect on top of the shared T-SQL dialect: its type helper, its
 * display name and the SQL used to read object definitions. Package, package body, view and
 * procedure definitions are all read the same way: a use of the object's catalog, then exec
 * sp_helptext on the quoted qualified name, with TIGHT concatenation props.
 */
package com.intellij.database.dialects.sybase;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.dialects.mssql.AbstractTsqlDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.QNameUtil;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AseDialect extends AbstractTsqlDialect implements DatabaseDialect {
  public AseDialect() {
    super(new TypeHelper.AseTypeHelper());
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.SYBASE;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Sybase";
  }

  @Override
  public boolean supportsPackageDefinition() {
    return true;
  }

  /**
   * A package body has no separate text here, so it reuses the package definition query.
   */
  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageBodyDefinition(@NotNull DasObject element) {
    return sqlPackageDefinition(element);
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlPackageDefinition(@NotNull DasObject element) {
    // Single quotes in the qualified name are doubled so it stays one string literal, so a name
    // like a'b becomes 'a''b'.
    return Pair.create("use [" + DasUtil.getCatalog(element) + "]\n" +
                       "exec sp_helptext '" + QNameUtil.getQualifiedName(element, getNamingService()).replace("'", "''") + "'",
                       DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject element) {
    return Pair.create("use [" + DasUtil.getCatalog(element) + "]\n" +
                       "exec sp_helptext '" + QNameUtil.getQualifiedName(element, getNamingService()).replace("'", "''") + "'",
                       DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine element) {
    // For a procedure inside a package, the group's qualified name is passed to sp_helptext. If
    // the parent is missing or is not a package, the procedure's own name is used.
    DasObject parent = element.getDasParent();
    ObjectKind pkind = parent == null ? null : parent.getKind();
    return Pair.create("use [" + DasUtil.getCatalog(element) + "]\n" +
                       "exec sp_helptext '" +
                       QNameUtil.getQualifiedName(pkind == ObjectKind.PACKAGE ? parent : element, getNamingService()).replace("'", "''") +
                       "'",
                       DbImplUtilCore.ConcatenationProps.TIGHT);
  }

  /**
   * The qualifier is ignored and only the identifier itself is written.
   */
  public @NotNull DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String identifier, @Nullable DasObject object, @NotNull DasObject qualifier) {
    return builder.identifier(object, identifier);
  }

  /**
   * Common table expressions are reported as unsupported for this dialect.
   */
  public boolean supportsCommonTableExpression() {
    return false;
  }
}
