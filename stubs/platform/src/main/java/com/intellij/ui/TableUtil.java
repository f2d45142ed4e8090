// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import javax.swing.JTable;

public final class TableUtil {
  private TableUtil() {
  }

  /** Ends the editing of a cell, keeping what was typed. */
  public static void stopEditing(JTable table) {
    if (table.isEditing() && table.getCellEditor() != null) table.getCellEditor().stopCellEditing();
  }
}
