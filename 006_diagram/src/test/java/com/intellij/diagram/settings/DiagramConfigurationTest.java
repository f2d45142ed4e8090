/*
 * Tests DiagramConfiguration's per-provider category defaults and how loading a saved state
 * replaces its settings. Each test first copies the shared service's state into a fresh
 * configuration and restores it in a finally block, so the changes a test makes do not leak into
 * other tests.
 */
package com.intellij.diagram.settings;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.TestProvider;
import com.intellij.diagram.presentation.DiagramState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DiagramConfigurationTest {
  /**
   * This provider's ID is "TEST", as the last assertion of loadedStateReplacesTheSettings shows,
   * so "TEST" is the categories key that applies to it.
   */
  private final DiagramProvider<?> provider = TestProvider.registered();

  @Test
  void categoriesFollowTheirDefaultsUnlessListedForTheProvider() {
    DiagramConfiguration configuration = DiagramConfiguration.getInstance();
    // Snapshot of the service's current state, loaded back at the end.
    DiagramConfiguration before = new DiagramConfiguration();
    before.loadState(configuration.getState());
    try {
      categoriesFollowTheirDefaultsUnlessListed(configuration);
    }
    finally {
      configuration.loadState(before);
    }
  }

  private void categoriesFollowTheirDefaultsUnlessListed(DiagramConfiguration configuration) {
    assertTrue(configuration.isEnabledByDefault(provider, "Fields"));
    assertFalse(configuration.isEnabledByDefault(provider, "Inner"));
    assertTrue(configuration.isEnabledByDefault(provider, "Usages"));

    // An entry under another provider's ID has no effect here, so Fields stays enabled.
    configuration.categories.put("OTHER", "Fields");
    assertTrue(configuration.isEnabledByDefault(provider, "Fields"));
    // Once this provider lists categories, each listed one flips its default: Fields and Usages
    // become false and Inner becomes true, while the unlisted Methods stays enabled.
    configuration.categories.put("TEST", "Fields;Inner;Usages");
    assertFalse(configuration.isEnabledByDefault(provider, "Fields"));
    assertTrue(configuration.isEnabledByDefault(provider, "Inner"));
    assertFalse(configuration.isEnabledByDefault(provider, "Usages"));
    assertTrue(configuration.isEnabledByDefault(provider, "Methods"));

    // An unknown category name is rejected rather than treated as disabled.
    assertThrows(IllegalArgumentException.class, () -> configuration.isEnabledByDefault(provider, "Nope"));
  }

  @Test
  void loadedStateReplacesTheSettings() {
    DiagramConfiguration saved = new DiagramConfiguration();
    saved.defaultScope = "Production";
    saved.layout = DiagramLayout.RADIAL;
    saved.fitContentAfterLayout = true;
    saved.relayoutOnNewElements = false;
    saved.categories.put("TEST", "Inner");

    DiagramConfiguration service = DiagramConfiguration.getInstance();
    DiagramConfiguration before = new DiagramConfiguration();
    before.loadState(service.getState());
    try {
      // Loading the saved state replaces every field shown here, including the categories map.
      service.loadState(saved.getState());
      assertEquals("Production", service.defaultScope);
      assertEquals(DiagramLayout.RADIAL, service.layout);
      assertTrue(service.fitContentAfterLayout);
      assertFalse(service.relayoutOnNewElements);
      assertTrue(service.isEnabledByDefault(provider, "Inner"));
      // a new diagram starts with the configured scope and layout
      DiagramState empty = DiagramState.empty(provider);
      assertEquals("Production", empty.getCurrentScope());
      assertEquals(DiagramLayout.RADIAL, empty.getLayout());
      assertEquals("TEST", empty.getProviderID());
    }
    finally {
      service.loadState(before);
    }
  }
}
