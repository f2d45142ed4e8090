// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A mutable holder of one value. */
public class Ref<T> {
  private T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public static <T> Ref<T> create() {
    return new Ref<>();
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }

  public boolean isNull() {
    return myValue == null;
  }

  public static <T> Ref<T> create(T value) {
    return new Ref<>(value);
  }
}
