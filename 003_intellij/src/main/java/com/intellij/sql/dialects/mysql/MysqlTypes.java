package com.intellij.sql.dialects.mysql;

import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlKeywordTokenType;

/** MySQL tokens and node types beyond the common ones. */
public interface MysqlTypes extends MysqlReservedKeywords {
  /** DO of {@code WHILE … DO … END WHILE}. */
  SqlKeywordTokenType MYSQL_DO = new SqlKeywordTokenType("do");

  /**
   * One node type per LOAD form, so LOAD DATA can be told from LOAD XML.
   */
  SqlCompositeElementType MYSQL_LOAD_DATA_DML_INSTRUCTION = new SqlCompositeElementType("MYSQL_LOAD_DATA_DML_INSTRUCTION");
  SqlCompositeElementType MYSQL_LOAD_XML_DML_INSTRUCTION = new SqlCompositeElementType("MYSQL_LOAD_XML_DML_INSTRUCTION");
}
