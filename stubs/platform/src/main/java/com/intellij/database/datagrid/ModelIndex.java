// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

/** A row's or column's index in a grid's model. */
public final class ModelIndex<T> {
  public final int value;

  public ModelIndex(int value) {
    this.value = value;
  }
}
