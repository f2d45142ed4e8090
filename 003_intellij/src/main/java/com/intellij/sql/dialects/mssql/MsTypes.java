package com.intellij.sql.dialects.mssql;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;

/** Transact-SQL tokens and node types beyond the common ones. */
public interface MsTypes {
  /** The batch separator. */
  SqlKeywordTokenType MSSQL_GO = new SqlKeywordTokenType("go");
  /**
   * TRY and CATCH are separate keywords, each following BEGIN and END.
   */
  SqlKeywordTokenType MSSQL_TRY = new SqlKeywordTokenType("try");
  SqlKeywordTokenType MSSQL_CATCH = new SqlKeywordTokenType("catch");

  SqlCompositeElementType MSSQL_UPDATE_STATISTICS_STATEMENT = new SqlCompositeElementType("MSSQL_UPDATE_STATISTICS_STATEMENT");
}
