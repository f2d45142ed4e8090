// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.eventLog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  public FeatureUsageData addData(String key, String value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, boolean value) {
    myData.put(key, value);
    return this;
  }

  public FeatureUsageData addData(String key, long value) {
    myData.put(key, value);
    return this;
  }

  public Map<String, Object> build() {
    return Collections.unmodifiableMap(myData);
  }
}
