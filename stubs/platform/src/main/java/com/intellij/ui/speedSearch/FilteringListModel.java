// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.speedSearch;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/** The items of a list model that pass a filter; removing an item removes it from this view. */
public class FilteringListModel<T> extends AbstractListModel<T> {
  private final java.util.List<T> myItems = new java.util.ArrayList<>();

  public FilteringListModel(ListModel<T> original) {
    // Items are copied once here, so later changes to the original model are not seen. The host's
    // model follows them.
    for (int i = 0; i < original.getSize(); i++) myItems.add(original.getElementAt(i));
  }

  @Override
  public int getSize() {
    return myItems.size();
  }

  @Override
  public T getElementAt(int index) {
    return myItems.get(index);
  }

  public void remove(int index) {
    myItems.remove(index);
    fireIntervalRemoved(this, index, index);
  }
}
