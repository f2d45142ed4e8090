// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The host's table. */
public class JBTable extends JTable {
  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }
}
