// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

/** The host's Kotlin file facade of metric factories, as Java callers see it. */
public final class MetricEventFactoryKt {
  private MetricEventFactoryKt() {
  }

  public static MetricEvent newMetric(String eventId, FeatureUsageData data) {
    return new MetricEvent(eventId, data);
  }

  public static MetricEvent newMetric(String eventId) {
    return new MetricEvent(eventId, null);
  }
}
