// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.Objects;

public final class MetricEvent {
  private final String myEventId;
  private final FeatureUsageData myData;

  public MetricEvent(String eventId, FeatureUsageData data) {
    myEventId = eventId;
    myData = data == null ? new FeatureUsageData() : data;
  }

  public String getEventId() {
    return myEventId;
  }

  public FeatureUsageData getData() {
    return myData;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetricEvent && myEventId.equals(((MetricEvent)o).myEventId) &&
           myData.build().equals(((MetricEvent)o).myData.build());
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEventId, myData.build());
  }

  @Override
  public String toString() {
    return myEventId + myData.build();
  }
}
