// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Experimental features, each off until it is switched on. */
public class Experiments {
  private final Map<String, Boolean> myFeatures = new ConcurrentHashMap<>();

  public static Experiments getInstance() {
    return ApplicationManager.getApplication().getService(Experiments.class);
  }

  public boolean isFeatureEnabled(String featureId) {
    return myFeatures.getOrDefault(featureId, false);
  }

  public void setFeatureEnabled(String featureId, boolean enabled) {
    myFeatures.put(featureId, enabled);
  }
}
