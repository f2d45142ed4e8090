// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog.events;

public final class EventFields {
  private EventFields() {
  }

  public static EventField<Boolean> Boolean(String name) {
    return new EventField<>(name);
  }
}
