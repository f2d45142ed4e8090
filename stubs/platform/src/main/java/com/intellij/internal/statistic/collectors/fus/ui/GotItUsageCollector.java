// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.collectors.fus.ui;

import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/** Records how "Got it" tooltips were closed; the stand-in keeps the records instead of sending them. */
public class GotItUsageCollector {
  private final List<String> myRecords = new ArrayList<>();

  public static GotItUsageCollector getInstance() {
    return ApplicationManager.getApplication().getService(GotItUsageCollector.class);
  }

  public synchronized void logClose(String id, GotItUsageCollectorGroup.CloseType closeType) {
    myRecords.add(id + ":" + closeType);
  }

  public synchronized List<String> getRecords() {
    return new ArrayList<>(myRecords);
  }
}
