// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A mutable int. */
public final class IntRef {
  private int myValue;

  public IntRef() {
  }

  public IntRef(int value) {
    myValue = value;
  }

  public int get() {
    return myValue;
  }

  public void set(int value) {
    myValue = value;
  }

  public void inc() {
    myValue++;
  }

  @Override
  public String toString() {
    return Integer.toString(myValue);
  }
}
