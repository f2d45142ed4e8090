// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog.events;

/** A named field of a usage event. */
public class EventField<T> {
  private final String myName;

  public EventField(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  /** The field with its value, to log. */
  public EventPair<T> with(T data) {
    return new EventPair<>(this, data);
  }
}
