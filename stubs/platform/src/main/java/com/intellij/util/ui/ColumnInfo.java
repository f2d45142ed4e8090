// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

/** A column of a table of items: its name and how it shows (and edits) a value of an item. */
public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }
}
