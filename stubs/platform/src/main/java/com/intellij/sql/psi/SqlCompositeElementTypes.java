// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.database.model.ObjectKind;

/** Node types of SQL trees that every dialect shares. */
public interface SqlCompositeElementTypes {
  /** A name as written ({@link SqlIdentifier}). */
  SqlCompositeElementType SQL_IDENTIFIER = new SqlCompositeElementType("SQL_IDENTIFIER");
  /**
   * Node types, each stored under its debug name when this interface initializes, so
   * SqlCompositeElementType.find returns it; the CREATE and definition types carry an object kind,
   * the others NONE.
   */
  SqlCompositeElementType SQL_BLOCK_STATEMENT = new SqlCompositeElementType("SQL_BLOCK_STATEMENT");
  SqlCompositeElementType SQL_IF_STATEMENT = new SqlCompositeElementType("SQL_IF_STATEMENT");
  SqlCompositeElementType SQL_THEN_CLAUSE = new SqlCompositeElementType("SQL_THEN_CLAUSE");
  SqlCompositeElementType SQL_LOOP_STATEMENT = new SqlCompositeElementType("SQL_LOOP_STATEMENT");
  SqlCompositeElementType SQL_WHILE_LOOP_STATEMENT = new SqlCompositeElementType("SQL_WHILE_LOOP_STATEMENT");
  SqlCompositeElementType SQL_FOR_LOOP_STATEMENT = new SqlCompositeElementType("SQL_FOR_LOOP_STATEMENT");
  SqlCompositeElementType SQL_REPEAT_LOOP_STATEMENT = new SqlCompositeElementType("SQL_REPEAT_LOOP_STATEMENT");
  SqlCompositeElementType SQL_LABEL_BACK_REFERENCE = new SqlCompositeElementType("SQL_LABEL_BACK_REFERENCE");
  SqlCompositeElementType SQL_CALL_STATEMENT = new SqlCompositeElementType("SQL_CALL_STATEMENT");
  SqlCompositeElementType SQL_CREATE_TABLE_STATEMENT = new SqlCompositeElementType("SQL_CREATE_TABLE_STATEMENT", ObjectKind.TABLE);
  SqlCompositeElementType SQL_CREATE_TRIGGER_STATEMENT = new SqlCompositeElementType("SQL_CREATE_TRIGGER_STATEMENT", ObjectKind.TRIGGER);
  SqlCompositeElementType SQL_CREATE_FUNCTION_STATEMENT = new SqlCompositeElementType("SQL_CREATE_FUNCTION_STATEMENT", ObjectKind.ROUTINE);
  SqlCompositeElementType SQL_CREATE_PROCEDURE_STATEMENT = new SqlCompositeElementType("SQL_CREATE_PROCEDURE_STATEMENT", ObjectKind.ROUTINE);
  SqlCompositeElementType SQL_FUNCTION_DEFINITION = new SqlCompositeElementType("SQL_FUNCTION_DEFINITION", ObjectKind.ROUTINE);
  SqlCompositeElementType SQL_PROCEDURE_DEFINITION = new SqlCompositeElementType("SQL_PROCEDURE_DEFINITION", ObjectKind.ROUTINE);
  SqlCompositeElementType SQL_WINDOW_CLAUSE = new SqlCompositeElementType("SQL_WINDOW_CLAUSE");
}
