/*
 * Tests how DiagramLayout reads names, falling back to HIERARCHIC when a name is unknown, and
 * which GraphSettings layouter each predefined layout maps to.
 */
package com.intellij.diagram.settings;

import com.intellij.openapi.graph.settings.GraphSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiagramLayoutTest {
  @Test
  void namesAreReadCaseInsensitivelyWithSpacesForUnderscores() {
    assertEquals(DiagramLayout.SINGLE_CYCLE, DiagramLayout.fromString("single cycle"));
    assertEquals(DiagramLayout.ORGANIC_EDGE_BUNDLED, DiagramLayout.fromString("ORGANIC_EDGE_BUNDLED"));
  }

  @Test
  void unknownNamesGiveTheDefault() {
    // fromString does not accept a presentable name, so this falls back to HIERARCHIC.
    assertEquals(DiagramLayout.HIERARCHIC, DiagramLayout.fromString("Circular (Edge Bundled)"));
    assertEquals(DiagramLayout.HIERARCHIC, DiagramLayout.fromString(null));
    assertEquals(DiagramLayout.HIERARCHIC, DiagramLayout.fromLocalizedString("Spiral"));
  }

  @Test
  void presentableNamesAreReadBack() {
    for (DiagramLayout layout : DiagramLayout.values()) {
      // Every layout's presentable name reads back to the same layout.
      assertEquals(layout, DiagramLayout.fromLocalizedString(layout.getPresentableName()));
    }
    assertEquals("Circular (Edge Bundled)", DiagramLayout.CIRCULAR_EDGE_BUNDLED.getPresentableName());
  }

  @Test
  void predefinedLayoutsMapToTheSettingsLayouters() {
    GraphSettings settings = GraphSettings.create();
    // The two names do not match one to one: HIERARCHIC_COMPACT uses the hierarchic layouter,
    // while HIERARCHIC uses the group layouter.
    assertSame(settings.getHierarchicLayouter(), DiagramLayout.HIERARCHIC_COMPACT.getPredefinedLayouter(settings));
    assertSame(settings.getGroupLayouter(), DiagramLayout.HIERARCHIC.getPredefinedLayouter(settings));
    assertSame(settings.getEdgeBundledRadialLayouter(), DiagramLayout.RADIAL_EDGE_BUNDLED.getPredefinedLayouter(settings));
    assertSame(settings.getHVTreeLayouter(), DiagramLayout.HV_TREE.getPredefinedLayouter(settings));
    // CUSTOM has no predefined layouter.
    assertThrows(IllegalArgumentException.class, () -> DiagramLayout.CUSTOM.getPredefinedLayouter(settings));
  }
}
