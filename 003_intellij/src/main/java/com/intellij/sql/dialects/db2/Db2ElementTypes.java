package com.intellij.sql.dialects.db2;

import com.intellij.database.model.ObjectKind;

/** Kinds of objects only Db2 has. */
public interface Db2ElementTypes {
  /**
   * These object kinds exist only in Db2.
   */
  interface Kinds {
    /** A column mask of row and column access control. */
    ObjectKind MASK = new ObjectKind("mask");
    /** A row permission of row and column access control. */
    ObjectKind PERMISSION = new ObjectKind("permission");
  }
}
