package com.intellij.sql.dialects.mssql;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementType;

/** Transact-SQL node types and the kinds of objects only SQL Server has. */
public interface MsElementTypes {
  interface Kinds {
    /**
     * Filegroups and files are storage objects of a SQL Server database.
     */
    ObjectKind FILEGROUP = new ObjectKind("filegroup");
    ObjectKind FILE = new ObjectKind("file");
  }

  /**
   * Nodes of the TRY…CATCH error-handling block.
   */
  interface Misc {
    /** BEGIN TRY … END TRY followed by its catch clause. */
    SqlCompositeElementType MSSQL_TRY_CATCH_STATEMENT = new SqlCompositeElementType("MSSQL_TRY_CATCH_STATEMENT");
    /** BEGIN CATCH … END CATCH. */
    SqlCompositeElementType MSSQL_CATCH_CLAUSE = new SqlCompositeElementType("MSSQL_CATCH_CLAUSE");
  }
}
