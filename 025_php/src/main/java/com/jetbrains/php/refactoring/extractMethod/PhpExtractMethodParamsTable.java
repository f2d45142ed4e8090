package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.ui.table.JBTable;

import javax.swing.table.TableModel;

/** The table of the extracted method's parameters, one editable declaration a row. */
public class PhpExtractMethodParamsTable extends JBTable {
  public PhpExtractMethodParamsTable(TableModel model) {
    super(model);
    // No header: each row holds one whole declaration.
    setTableHeader(null);
  }
}
