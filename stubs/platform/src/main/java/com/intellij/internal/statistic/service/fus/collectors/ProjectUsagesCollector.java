// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

public abstract class ProjectUsagesCollector {
  public abstract String getGroupId();

  public int getVersion() {
    return 1;
  }

  public Set<MetricEvent> getMetrics(Project project) {
    return Collections.emptySet();
  }
}
