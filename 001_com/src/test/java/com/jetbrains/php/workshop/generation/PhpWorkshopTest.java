/*
 * Checks the workshop plugin against the loaded platform. The plugin must load without failures,
 * and its usage collector is found among the registered project usage collectors. That collector
 * must report one "workshop" event for a project made from the workshop template, and none for a
 * default or disposed project.
 */
package com.jetbrains.php.workshop.generation;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PhpWorkshopTest {
  private static ProjectUsagesCollector collector;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php.workshop").getFailures());
    // orElseThrow fails every test in the class when no registered collector is a
    // PhpWorkshopUsageCollector.
    collector = new ExtensionPointName<ProjectUsagesCollector>("com.intellij.statistics.projectUsagesCollector").getExtensionList()
      .stream().filter(PhpWorkshopUsageCollector.class::isInstance).findFirst().orElseThrow();
  }

  @Test
  void projectMadeFromTheWorkshopTemplateCountsInTheMetric() {
    ProjectTemplatesFactory factory = new ExtensionPointName<ProjectTemplatesFactory>("com.intellij.projectTemplatesFactory").getExtensionList()
      .stream().filter(PhpStormWorkshopTemplatesFactory.class::isInstance).findFirst().orElseThrow();
    assertArrayEquals(new String[]{"PHP"}, factory.getGroups());
    // Takes the first template of the factory's only group, "PHP", so the workshop template is
    // expected at index 0.
    ProjectTemplate template = factory.createTemplates("PHP", null)[0];
    MockProject project = new MockProject();
    // Baseline: a project that was never flagged yields no metrics.
    assertTrue(collector.getMetrics(project).isEmpty());

    // ProjectTemplate has no generateProject; the cast relies on the template also being a
    // DirectoryProjectGenerator, as PhpStormWorkshopGenerator is.
    @SuppressWarnings("unchecked") DirectoryProjectGenerator<Object> generator = (DirectoryProjectGenerator<Object>)template;
    generator.generateProject(project, null, null, null);
    Set<MetricEvent> metrics = collector.getMetrics(project);
    assertEquals(1, metrics.size());
    MetricEvent metric = metrics.iterator().next();
    assertEquals("workshop", metric.getEventId());
    assertEquals(Map.of("distribution", "docker"), metric.getData().build());
  }

  @Test
  void defaultAndDisposedProjectsCountNot() {
    MockProject project = new MockProject();
    PhpStormWorkshopService.getInstance(project).setEnabled(true);
    // The flag was set on the other project, so this checks the default project on its own.
    assertTrue(collector.getMetrics(new MockProject("default", null, true)).isEmpty());
    project.dispose();
    // This is the same flagged project as before, now disposed.
    assertTrue(collector.getMetrics(project).isEmpty());
  }
}
