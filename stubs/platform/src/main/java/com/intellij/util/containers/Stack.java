// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.ArrayList;

/** A stack on a list: the top is the last element. */
public class Stack<T> extends ArrayList<T> {
  public void push(T element) {
    add(element);
  }

  /**
   * On an empty stack, pop and peek throw IndexOutOfBoundsException here, while the platform's
   * Stack throws EmptyStackException.
   */
  public T pop() {
    return remove(size() - 1);
  }

  public T peek() {
    return get(size() - 1);
  }

  public boolean empty() {
    return isEmpty();
  }
}
