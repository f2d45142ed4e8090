package com.jetbrains.php.workshop.generation;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.mock.MockProject;
import com.intellij.platform.ProjectTemplate;
import icons.PhpIcons;
import icons.PhpWorkshopIcons;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PhpWorkshopTest {
  @Test
  void factoryOffersTheWorkshopTemplateInThePhpGroup() {
    PhpStormWorkshopTemplatesFactory factory = new PhpStormWorkshopTemplatesFactory();
    assertArrayEquals(new String[]{"PHP"}, factory.getGroups());
    assertSame(PhpIcons.PhpProject, factory.getGroupIcon("PHP"));
    ProjectTemplate[] templates = factory.createTemplates("PHP", null);
    assertEquals(1, templates.length);
    assertSame(PhpWorkshopIcons.PhpStromWorkshopProject, templates[0].getIcon());
  }

  @Test
  void metricIsSentOnlyForAnEnabledLiveProject() {
    PhpWorkshopUsageCollector collector = new PhpWorkshopUsageCollector();
    MockProject project = new MockProject();
    assertTrue(collector.getMetrics(project).isEmpty());

    PhpStormWorkshopService.getInstance(project).setEnabled(true);
    Set<MetricEvent> metrics = collector.getMetrics(project);
    assertEquals(1, metrics.size());
    MetricEvent metric = metrics.iterator().next();
    assertEquals("workshop", metric.getEventId());
    assertEquals(Map.of("distribution", "docker"), metric.getData().build());

    assertTrue(collector.getMetrics(new MockProject("default", null, true)).isEmpty());
    project.dispose();
    assertTrue(collector.getMetrics(project).isEmpty());
  }
}
