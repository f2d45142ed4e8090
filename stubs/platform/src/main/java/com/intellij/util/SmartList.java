// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import java.util.ArrayList;

/** A list for few elements; the stand-in keeps them in an ArrayList. */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  public SmartList(E element) {
    add(element);
  }

  public SmartList(java.util.Collection<? extends E> elements) {
    super(elements);
  }
}
