// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A group of usage events with its id and version; the stand-in keeps the events logged (id and field values). */
public class EventLogGroup {
  private final String myId;
  private final int myVersion;
  private final List<Map.Entry<String, Map<String, Object>>> myLogged = new ArrayList<>();

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public String getId() {
    return myId;
  }

  public int getVersion() {
    return myVersion;
  }

  public VarargEventId registerVarargEvent(String eventId, EventField<?>... fields) {
    return new VarargEventId(this, eventId, fields);
  }

  public synchronized void record(String eventId, Map<String, Object> data) {
    myLogged.add(Map.entry(eventId, data));
  }

  public synchronized List<Map.Entry<String, Map<String, Object>>> getLoggedEvents() {
    return new ArrayList<>(myLogged);
  }
}
