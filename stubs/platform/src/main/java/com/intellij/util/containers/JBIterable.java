// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A fluent iterable over a list of elements. */
public final class JBIterable<E> implements Iterable<E> {
  private final List<E> myElements;

  private JBIterable(List<E> elements) {
    myElements = elements;
  }

  public static <E> JBIterable<E> from(Iterable<? extends E> iterable) {
    List<E> elements = new ArrayList<>();
    for (E e : iterable) elements.add(e);
    return new JBIterable<>(elements);
  }

  /** The elements with the separator put between each two of them. */
  @SuppressWarnings("unchecked")
  public <T> JBIterable<T> join(T separator) {
    List<Object> joined = new ArrayList<>();
    for (E e : myElements) {
      if (!joined.isEmpty()) joined.add(separator);
      joined.add(e);
    }
    return new JBIterable<>((List<T>)joined);
  }

  public List<E> toList() {
    return new ArrayList<>(myElements);
  }

  @Override
  public Iterator<E> iterator() {
    return myElements.iterator();
  }

  /** The elements that are instances of the class. */
  public <T> JBIterable<T> filter(Class<T> type) {
    List<T> filtered = new ArrayList<>();
    for (E e : myElements) if (type.isInstance(e)) filtered.add(type.cast(e));
    return new JBIterable<>(filtered);
  }
}
