// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.statistics;

import java.util.EnumMap;
import java.util.Map;

/** Counts the elements resolve took from the indexes, by how it took them. */
public final class JSResolveStatisticsCollector {
  private static final JSResolveStatisticsCollector ourInstance = new JSResolveStatisticsCollector();

  /** How resolve took elements. */
  public enum ResolveSource {
    PROCESSED_BY_QNAME, PROCESSED_BY_NAME
  }

  private final Map<ResolveSource, Long> myCounts = new EnumMap<>(ResolveSource.class);

  public static JSResolveStatisticsCollector getInstance() {
    return ourInstance;
  }

  public synchronized void consume(ResolveSource source, int count) {
    myCounts.merge(source, (long)count, Long::sum);
  }

  public synchronized long getCount(ResolveSource source) {
    return myCounts.getOrDefault(source, 0L);
  }
}
