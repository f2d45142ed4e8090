/*
 * Sorts MySQL's composite node types into nested interfaces. All extends MysqlTypes, Stubs, Misc
 * and Extra, so one interface reaches every constant. Each type is created with its debug name.
 * The types for statements that define a named object also carry the ObjectKind of that object.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.database.model.ObjectKind;
import com.intellij.sql.psi.SqlCompositeElementType;

/** MySQL node types, by the way the host keeps them. */
public interface MysqlElementTypes {
  /** Definitions kept in the file's index stubs. */
  interface Stubs {
    /**
     * The event kind is built here from its name, not taken from a shared ObjectKind constant.
     */
    SqlCompositeElementType MYSQL_CREATE_EVENT_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_EVENT_STATEMENT", new ObjectKind("event"));
    SqlCompositeElementType MYSQL_CREATE_SERVER_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_SERVER_STATEMENT", ObjectKind.SERVER);
    /**
     * Logfile-group, period and savepoint types are built without an object kind, so they have no
     * kind of their own.
     */
    SqlCompositeElementType MYSQL_CREATE_LOGFILE_GROUP_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_LOGFILE_GROUP_STATEMENT");
    /**
     * RENAME TABLE counts as a definition of a TABLE. This fits MysqlRenameTableStatement, which
     * extends the create-statement class.
     */
    SqlCompositeElementType MYSQL_RENAME_TABLE_STATEMENT = new SqlCompositeElementType("MYSQL_RENAME_TABLE_STATEMENT", ObjectKind.TABLE);
    /**
     * A user definition is given the ROLE kind.
     */
    SqlCompositeElementType MYSQL_USER_DEFINITION = new SqlCompositeElementType("MYSQL_USER_DEFINITION", ObjectKind.ROLE);
    SqlCompositeElementType MYSQL_PERIOD_DEFINITION = new SqlCompositeElementType("MYSQL_PERIOD_DEFINITION");
    SqlCompositeElementType MYSQL_CREATE_PACKAGE_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_PACKAGE_STATEMENT", ObjectKind.PACKAGE);
    SqlCompositeElementType MYSQL_CREATE_PACKAGE_BODY_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_PACKAGE_BODY_STATEMENT", ObjectKind.BODY);
    SqlCompositeElementType MYSQL_CREATE_SAVEPOINT_STATEMENT = new SqlCompositeElementType("MYSQL_CREATE_SAVEPOINT_STATEMENT");
  }

  /**
   * Misc holds node types that are not stored in stubs and carry no object kind.
   */
  interface Misc {
    /** {@code DELIMITER $$}: the statement delimiter from here on. */
    SqlCompositeElementType MYSQL_DELIMITER_STATEMENT = new SqlCompositeElementType("MYSQL_DELIMITER_STATEMENT");
    SqlCompositeElementType MYSQL_SHOW_STATEMENT = new SqlCompositeElementType("MYSQL_SHOW_STATEMENT");
    SqlCompositeElementType MYSQL_KILL_STATEMENT = new SqlCompositeElementType("MYSQL_KILL_STATEMENT");
  }

  /**
   * Extra holds the user-variable reference, which is given the VARIABLE kind.
   */
  interface Extra {
    /** {@code @name}. */
    SqlCompositeElementType MYSQL_USER_VARIABLE_REFERENCE = new SqlCompositeElementType("MYSQL_USER_VARIABLE_REFERENCE", ObjectKind.VARIABLE);
  }

  /** Every MySQL token and node type. */
  interface All extends MysqlTypes, Stubs, Misc, Extra {
  }
}
