// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An event of a group that takes any of its declared fields; the stand-in keeps what is logged instead of sending it. */
public class VarargEventId {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final List<EventField<?>> myFields;

  public VarargEventId(EventLogGroup group, String eventId, EventField<?>... fields) {
    myGroup = group;
    myEventId = eventId;
    myFields = Arrays.asList(fields);
  }

  public String getEventId() {
    return myEventId;
  }

  /** Logs the event with the values; a field the event does not declare is refused. */
  public void log(Project project, List<EventPair<?>> pairs) {
    Map<String, Object> data = new LinkedHashMap<>();
    for (EventPair<?> pair : pairs) {
      if (!myFields.contains(pair.getField())) throw new IllegalArgumentException("Field not declared by " + myEventId + ": " + pair.getField().getName());
      data.put(pair.getField().getName(), pair.getData());
    }
    myGroup.record(myEventId, data);
  }
}
