// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A list that keeps its elements in the comparator's order: each one added goes to its place. */
public class SortedList<T> extends AbstractList<T> {
  private final Comparator<? super T> myComparator;
  private final List<T> myItems = new ArrayList<>();

  public SortedList(Comparator<? super T> comparator) {
    myComparator = comparator;
  }

  @Override
  public boolean add(T t) {
    int i = Collections.binarySearch(myItems, t, myComparator);
    if (i < 0) i = -i - 1;
    else while (i < myItems.size() && myComparator.compare(myItems.get(i), t) == 0) i++;
    myItems.add(i, t);
    modCount++;
    return true;
  }

  @Override
  public T get(int index) {
    return myItems.get(index);
  }

  @Override
  public T remove(int index) {
    modCount++;
    return myItems.remove(index);
  }

  @Override
  public int size() {
    return myItems.size();
  }
}
