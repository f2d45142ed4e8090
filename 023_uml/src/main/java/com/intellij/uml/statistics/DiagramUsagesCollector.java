/*
 * Records one feature-usage event for each diagram shown, keyed by the provider's ID.
 */
package com.intellij.uml.statistics;

import com.intellij.diagram.DiagramProvider;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Counts the diagrams shown, per provider. */
public final class DiagramUsagesCollector {
  private DiagramUsagesCollector() {
  }

  public static void logShowDiagram(@NotNull Project project, @NotNull DiagramProvider<?> provider, @Nullable Object element,
                                    @NotNull Collection<?> additionalElements) {
    // The event name joins the fixed prefix with the provider ID, so a provider with ID "TEST" is
    // counted as "diagram.show.TEST".
    FeatureUsageTracker.getInstance().triggerFeatureUsed("diagram.show." + provider.getID());
  }
}
