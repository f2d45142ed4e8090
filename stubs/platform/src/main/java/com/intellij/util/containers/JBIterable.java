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
    // The elements are copied now, so later changes to the source go unseen, while the platform's
    // iterable is lazy.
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

  /** The elements from the first one the condition does not hold for. */
  public JBIterable<E> skipWhile(com.intellij.openapi.util.Condition<? super E> condition) {
    int start = 0;
    while (start < myElements.size() && condition.value(myElements.get(start))) start++;
    return new JBIterable<>(new ArrayList<>(myElements.subList(start, myElements.size())));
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

  @SafeVarargs
  public static <E> JBIterable<E> of(E... elements) {
    return new JBIterable<>(elements == null ? new ArrayList<>() : new ArrayList<>(java.util.Arrays.asList(elements)));
  }

  public static <E> JBIterable<E> empty() {
    return new JBIterable<>(new ArrayList<>());
  }

  /** The seed, then what the function makes of each element, until it makes null. */
  public static <E> JBIterable<E> generate(E seed, java.util.function.Function<? super E, ? extends E> next) {
    List<E> elements = new ArrayList<>();
    // The whole chain is built at once, so a chain that never yields null loops here even when
    // only take follows.
    for (E e = seed; e != null; e = next.apply(e)) elements.add(e);
    return new JBIterable<>(elements);
  }

  public boolean isEmpty() {
    return myElements.isEmpty();
  }

  public E first() {
    return myElements.isEmpty() ? null : myElements.get(0);
  }

  /** The elements the condition accepts. */
  public JBIterable<E> filter(com.intellij.openapi.util.Condition<? super E> condition) {
    List<E> filtered = new ArrayList<>();
    for (E e : myElements) if (condition.value(e)) filtered.add(e);
    return new JBIterable<>(filtered);
  }

  public <T> JBIterable<T> transform(java.util.function.Function<? super E, ? extends T> function) {
    List<T> transformed = new ArrayList<>();
    for (E e : myElements) transformed.add(function.apply(e));
    return new JBIterable<>(transformed);
  }

  /** The first element the condition accepts, or null. */
  public E find(com.intellij.openapi.util.Condition<? super E> condition) {
    for (E e : myElements) if (condition.value(e)) return e;
    return null;
  }

  public JBIterable<E> append(Iterable<? extends E> other) {
    List<E> elements = new ArrayList<>(myElements);
    for (E e : other) elements.add(e);
    return new JBIterable<>(elements);
  }

  /** The elements, collected once. */
  public JBIterable<E> collect() {
    return new JBIterable<>(new ArrayList<>(myElements));
  }

  /** The elements of the iterables the function makes of each element, one after the other. */
  public <T> JBIterable<T> flatten(java.util.function.Function<? super E, ? extends Iterable<? extends T>> function) {
    List<T> elements = new ArrayList<>();
    for (E e : myElements) for (T t : function.apply(e)) elements.add(t);
    return new JBIterable<>(elements);
  }

  /** The elements and then the one given. */
  public JBIterable<E> append(E element) {
    List<E> elements = new ArrayList<>(myElements);
    elements.add(element);
    return new JBIterable<>(elements);
  }

  /** The first elements, at most the count. */
  public JBIterable<E> take(int count) {
    return new JBIterable<>(new ArrayList<>(myElements.subList(0, Math.min(count, myElements.size()))));
  }

  public JBIterable<E> limit(int count) {
    return take(count);
  }

  public int size() {
    return myElements.size();
  }

  public boolean isNotEmpty() {
    return !myElements.isEmpty();
  }

  public java.util.stream.Stream<E> stream() {
    return myElements.stream();
  }

  public <T> JBIterable<T> map(java.util.function.Function<? super E, ? extends T> function) {
    return transform(function);
  }

  public <T> JBIterable<T> flatMap(java.util.function.Function<? super E, ? extends Iterable<? extends T>> function) {
    return flatten(function);
  }
}
