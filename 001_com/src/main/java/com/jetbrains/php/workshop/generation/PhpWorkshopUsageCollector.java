/*
 * Reports project-level usage statistics under the "php.workshop" group. For an open, non-default
 * project whose workshop service reports itself enabled, it emits exactly one "workshop" metric
 * tagged with distribution "docker". Every other project yields an empty set.
 */
package com.jetbrains.php.workshop.generation;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.beans.MetricEventFactoryKt;
import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class PhpWorkshopUsageCollector extends ProjectUsagesCollector {

  @NotNull
  @Override
  public String getGroupId() {
    return "php.workshop";
  }

  @Override
  public int getVersion() {
    return 2;
  }

  @NotNull
  @Override
  public Set<MetricEvent> getMetrics(@NotNull Project project) {
    // Default and disposed projects are turned away before the workshop service is looked up for
    // them.
    if (project.isDefault() || project.isDisposed()) {
      return Collections.emptySet();
    }

    PhpStormWorkshopService dataService = PhpStormWorkshopService.getInstance(project);
    if (!dataService.isEnabled()) {
      return Collections.emptySet();
    }

    // The distribution value is fixed and is not read from the project or the service.
    return Collections.singleton(MetricEventFactoryKt.newMetric("workshop", new FeatureUsageData().addData("distribution", "docker")));
  }
}
