package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.DasRoutine;

/** A Sybase procedure; procedures of a group share a name and differ by their number in it. */
public interface AseProcedure extends DasRoutine {
  /**
   * The procedure's number within its group, as in proc;2.
   */
  short getPosition();
}
