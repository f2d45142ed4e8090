// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.containers;

import java.util.BitSet;

/** A stack of booleans. */
public class BooleanStack {
  private final BitSet myValues = new BitSet();
  private int mySize;

  public void push(boolean value) {
    myValues.set(mySize++, value);
  }

  public boolean pop() {
    if (mySize == 0) throw new IllegalStateException("Empty stack");
    return myValues.get(--mySize);
  }

  public boolean peek() {
    if (mySize == 0) throw new IllegalStateException("Empty stack");
    return myValues.get(mySize - 1);
  }

  public boolean empty() {
    return mySize == 0;
  }

  public int size() {
    return mySize;
  }
}
