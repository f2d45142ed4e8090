// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog.events;

/** A field of a usage event with its value. */
public class EventPair<T> {
  private final EventField<T> myField;
  private final T myData;

  public EventPair(EventField<T> field, T data) {
    myField = field;
    myData = data;
  }

  public EventField<T> getField() {
    return myField;
  }

  public T getData() {
    return myData;
  }
}
