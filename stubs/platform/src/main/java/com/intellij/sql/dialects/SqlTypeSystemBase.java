// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.types.DasTypeService;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlSimpleType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The types of a dialect's SQL values. */
public class SqlTypeSystemBase {
  private static final SqlType STRING = new SqlSimpleType("string", SqlType.Category.STRING);
  private static final SqlType INTEGER = new SqlSimpleType("integer", SqlType.Category.INTEGER);
  private static final SqlType REAL = new SqlSimpleType("real", SqlType.Category.REAL);
  private static final SqlType BOOLEAN = new SqlSimpleType("boolean", SqlType.Category.BOOLEAN);

  private final SqlLanguageDialectEx myDialect;

  public SqlTypeSystemBase(@NotNull SqlLanguageDialectEx dialect) {
    myDialect = dialect;
  }

  public @NotNull SqlLanguageDialectEx getDialect() {
    return myDialect;
  }

  public @NotNull SqlType stringType() {
    return STRING;
  }

  public @NotNull SqlType integerType() {
    return INTEGER;
  }

  public @NotNull SqlType realType() {
    return REAL;
  }

  public @NotNull SqlType booleanType() {
    return BOOLEAN;
  }

  /** The database types of the dialect's engine. */
  public @NotNull DasTypeService getTypeService() {
    return DasTypeService.getInstance(myDialect.getDbms());
  }

  /** The type of the defined object where it is used: its declared type. */
  public @NotNull SqlType getDefinitionType(@NotNull SqlTypedDefinition definition, @Nullable PsiElement usage) {
    return definition.getSqlType();
  }

  /** The rows of a sequence queried as a relation: the engine's dialect says which columns it has; none by default. */
  public @NotNull SqlTableType createSequenceType(@NotNull PsiElement element, @Nullable PsiElement object) {
    return SqlImplUtil.createType(List.of(), element);
  }
}
