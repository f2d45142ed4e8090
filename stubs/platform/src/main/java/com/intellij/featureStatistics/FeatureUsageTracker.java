// Stand-in of the host's API, written from this project's callers.
package com.intellij.featureStatistics;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Counts how often each feature is used. */
public class FeatureUsageTracker {
  private final Map<String, Integer> myUsages = new ConcurrentHashMap<>();

  public static FeatureUsageTracker getInstance() {
    return ApplicationManager.getApplication().getService(FeatureUsageTracker.class);
  }

  public void triggerFeatureUsed(String featureId) {
    myUsages.merge(featureId, 1, Integer::sum);
  }

  public int getUsageCount(String featureId) {
    return myUsages.getOrDefault(featureId, 0);
  }
}
