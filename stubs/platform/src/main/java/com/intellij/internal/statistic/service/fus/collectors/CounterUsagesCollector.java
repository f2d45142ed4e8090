// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

/** Declares a group of events that are logged as they happen ({@code statistics.counterUsagesCollector}). */
public abstract class CounterUsagesCollector {
  public abstract EventLogGroup getGroup();
}
