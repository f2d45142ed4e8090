// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** A table model over a list of items, one row each, with the columns given. */
public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] myColumns;
  private List<Item> myItems = new ArrayList<>();

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columns) {
    myColumns = columns;
  }

  public List<Item> getItems() {
    return myItems;
  }

  public void setItems(List<Item> items) {
    myItems = new ArrayList<>(items);
    fireTableDataChanged();
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.length;
  }

  /**
   * No getColumnClass override in this stub, so every column reports Swing's default Object.class,
   * whereas the platform's model returns each ColumnInfo's own column class.
   */
  @Override
  public String getColumnName(int column) {
    return myColumns[column].getName();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return myColumns[columnIndex].valueOf(myItems.get(rowIndex));
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return myColumns[columnIndex].isCellEditable(myItems.get(rowIndex));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    ((ColumnInfo<Item, Object>)myColumns[columnIndex]).setValue(myItems.get(rowIndex), aValue);
    fireTableCellUpdated(rowIndex, columnIndex);
  }
}
