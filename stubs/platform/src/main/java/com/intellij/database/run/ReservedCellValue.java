// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.run;

/** A cell value that is no value of the column's type: not set by the user, the column's default, SQL NULL. */
public enum ReservedCellValue {
  UNSET("UNSET"), DEFAULT("DEFAULT"), NULL("NULL");

  private final String mySql;

  ReservedCellValue(String sql) {
    mySql = sql;
  }

  /** The value as SQL writes it. */
  @Override
  public String toString() {
    return mySql;
  }
}
