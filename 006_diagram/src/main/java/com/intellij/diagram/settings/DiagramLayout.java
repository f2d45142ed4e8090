/*
 * Maps between diagram layout choices, the graph layouters held in a builder's GraphSettings, and
 * the names shown to or typed by users. getCurrentLayout reads the active layouter back into a
 * constant, while getLayouter and getPredefinedLayouter go the other way and fetch the layouter a
 * constant selects. The name helpers build bundle keys from constant names and parse strings back,
 * and every lookup that fails yields the default, HIERARCHIC.
 */
package com.intellij.diagram.settings;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.graph.layout.ComponentLayouter;
import com.intellij.openapi.graph.layout.Layouter;
import com.intellij.openapi.graph.layout.circular.CircularLayouter;
import com.intellij.openapi.graph.layout.circular.SingleCycleLayouter;
import com.intellij.openapi.graph.layout.genealogy.FamilyTreeLayouter;
import com.intellij.openapi.graph.layout.hierarchic.HierarchicGroupLayouter;
import com.intellij.openapi.graph.layout.hierarchic.IncrementalHierarchicLayouter;
import com.intellij.openapi.graph.layout.organic.OrganicLayouter;
import com.intellij.openapi.graph.layout.organic.SmartOrganicLayouter;
import com.intellij.openapi.graph.layout.orthogonal.CompactOrthogonalLayouter;
import com.intellij.openapi.graph.layout.orthogonal.DirectedOrthogonalLayouter;
import com.intellij.openapi.graph.layout.radial.RadialLayouter;
import com.intellij.openapi.graph.layout.random.RandomLayouter;
import com.intellij.openapi.graph.layout.router.ChannelEdgeRouter;
import com.intellij.openapi.graph.layout.router.OrganicEdgeRouter;
import com.intellij.openapi.graph.layout.seriesparallel.SeriesParallelLayouter;
import com.intellij.openapi.graph.layout.tree.ARTreeLayouter;
import com.intellij.openapi.graph.layout.tree.BalloonLayouter;
import com.intellij.openapi.graph.layout.tree.GenericTreeLayouter;
import com.intellij.openapi.graph.layout.tree.HVTreeLayouter;
import com.intellij.openapi.graph.settings.GraphSettings;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constant names matter beyond identity, because getPresentableName derives bundle keys from
 * them and fromString parses them, so renaming a constant changes both.
 */
public enum DiagramLayout {
  CUSTOM,
  COMPACT_ORTHOGONAL,
  COMPONENT,
  DIRECTED_ORTHOGONAL,
  HIERARCHIC,
  HIERARCHIC_COMPACT,
  CHANNEL,
  SERIES_PARALLEL,
  CIRCULAR,
  CIRCULAR_EDGE_BUNDLED,
  RADIAL,
  RADIAL_EDGE_BUNDLED,
  SINGLE_CYCLE,
  AR_TREE,
  BALLOON,
  BALLOON_EDGE_BUNDLED,
  FAMILY_TREE,
  GENERIC_TREE,
  HV_TREE,
  RANDOM,
  ORGANIC,
  ORGANIC_EDGE_BUNDLED;

  @NotNull
  public static DiagramLayout getDefault() {
    return HIERARCHIC;
  }

  /**
   * Identifies the active layout by type checks on the settings' current layouter, falling back to
   * the default when no listed type matches.
   */
  @NotNull
  public static DiagramLayout getCurrentLayout(@NotNull DiagramBuilder builder) {
    GraphSettings settings = builder.getPresentationModel().getSettings();
    final Layouter layouter = settings.getCurrentLayouter();

    // The exact class comparison runs before any instanceof test, so a provider layouter that
    // subclasses a predefined layouter type is still reported as CUSTOM.
    final Layouter customLayouter = builder.getProvider().getExtras().getCustomLayouter(settings, builder.getProject());
    if (customLayouter != null && layouter.getClass() == customLayouter.getClass()) return CUSTOM;

    // The first matching check wins, so the order of these tests decides the result for any
    // layouter that is an instance of more than one listed type.
    if (layouter instanceof CompactOrthogonalLayouter) return COMPACT_ORTHOGONAL;
    if (layouter instanceof ComponentLayouter) return COMPONENT;
    if (layouter instanceof DirectedOrthogonalLayouter) return DIRECTED_ORTHOGONAL;
    if (layouter instanceof HierarchicGroupLayouter) return HIERARCHIC;
    if (layouter instanceof IncrementalHierarchicLayouter) return HIERARCHIC_COMPACT;
    if (layouter instanceof ChannelEdgeRouter) return CHANNEL;
    if (layouter instanceof SeriesParallelLayouter) return SERIES_PARALLEL;
    if (layouter instanceof CircularLayouter) {
      // The same layouter type maps to two constants, chosen by whether its default bundle
      // descriptor has edge bundling switched on.
      boolean isEdgeBundled = ((CircularLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled();
      return isEdgeBundled ? CIRCULAR_EDGE_BUNDLED : CIRCULAR;
    }
    if (layouter instanceof RadialLayouter) {
      boolean isEdgeBundled = ((RadialLayouter)layouter).getEdgeBundling().getDefaultBundleDescriptor().isBundled();
      return isEdgeBundled ? RADIAL_EDGE_BUNDLED : RADIAL;
    }
    if (layouter instanceof SingleCycleLayouter) return SINGLE_CYCLE;
    if (layouter instanceof ARTreeLayouter) return AR_TREE;
    if (layouter instanceof BalloonLayouter) return BALLOON;
    if (layouter instanceof FamilyTreeLayouter) return FAMILY_TREE;
    if (layouter instanceof GenericTreeLayouter) return GENERIC_TREE;
    if (layouter instanceof HVTreeLayouter) return HV_TREE;
    if (layouter instanceof RandomLayouter) return RANDOM;
    if (layouter instanceof OrganicEdgeRouter) return ORGANIC_EDGE_BUNDLED;
    if (layouter instanceof OrganicLayouter) return ORGANIC;

    // Reached only when the layouter matches neither the custom class nor any listed type.
    return getDefault(); // just in case
  }

  @NotNull
  public Layouter getLayouter(@NotNull DiagramBuilder builder) {
    GraphSettings settings = builder.getPresentationModel().getSettings();
    // A provider with no custom layouter yields null here, and the group layouter is used instead.
    if (this == CUSTOM) {
      final Layouter customLayouter = builder.getProvider().getExtras().getCustomLayouter(settings, builder.getProject());
      return customLayouter != null ? customLayouter : settings.getGroupLayouter();
    }
    return getPredefinedLayouter(settings);
  }

  @NotNull
  public Layouter getPredefinedLayouter(@NotNull GraphSettings settings) {
    switch (this) {
      // CUSTOM needs the builder to reach the provider, which this method lacks, so callers
      // holding CUSTOM must go through getLayouter.
      case CUSTOM: throw new IllegalArgumentException("Use getLayouter instead");
      case COMPACT_ORTHOGONAL: return settings.getCompactOrthogonalLayouter();
      case COMPONENT: return settings.getComponentLayouter();
      case DIRECTED_ORTHOGONAL: return settings.getDirectedOrthogonalLayouter();
      case CHANNEL: return settings.getChannelLayouter();
      case SERIES_PARALLEL: return settings.getSeriesParallelLayouter();
      case CIRCULAR: return settings.getCircularLayouter();
      case CIRCULAR_EDGE_BUNDLED:return settings.getEdgeBundledCircularLayouter();
      case RADIAL: return settings.getRadialLayouter();
      case RADIAL_EDGE_BUNDLED: return settings.getEdgeBundledRadialLayouter();
      case SINGLE_CYCLE: return settings.getSingleCycleLayouter();
      case AR_TREE: return settings.getARTreeLayouter();
      case BALLOON: return settings.getBalloonLayouter();
      case BALLOON_EDGE_BUNDLED: return settings.getEdgeBundledBalloonLayouter();
      case FAMILY_TREE: return settings.getFamilyTreeLayouter();
      case HV_TREE: return settings.getHVTreeLayouter();
      case RANDOM: return settings.getRandomLayouter();
      case ORGANIC: return settings.getOrganicLayouter();
      case ORGANIC_EDGE_BUNDLED: return settings.getEdgeBundledOrganicLayouter();
      case HIERARCHIC_COMPACT: return settings.getHierarchicLayouter();
    }
    // Constants without a case, such as HIERARCHIC, fall through to the group layouter, matching
    // getCurrentLayout's mapping of HierarchicGroupLayouter to HIERARCHIC.
    return settings.getGroupLayouter();
  }

  @NlsSafe
  public String getPresentableName() {
    // The key is the lower-cased name with underscores turned into dots, for example AR_TREE gives
    // "diagram.layout.ar.tree".
    return DiagramBundle.message("diagram.layout." + StringUtil.toLowerCase(name()).replaceAll("_", "."));
  }

  @NotNull
  public static DiagramLayout fromLocalizedString(@Nullable String name) {
    if (name == null) return getDefault();
    for (DiagramLayout layout : values()) {
      if (name.equals(layout.getPresentableName())) {
        return layout;
      }
    }
    return getDefault();
  }

  /**
   * Accepts any object by its toString form, upper-cased with spaces turned into underscores, so
   * "single cycle" becomes SINGLE_CYCLE.
   */
  public static DiagramLayout fromString(Object name) {
    if (name == null) return getDefault();
    try {
      return valueOf(StringUtil.toUpperCase(name.toString()).replaceAll(" ", "_"));
    } catch (IllegalArgumentException e) {
      return getDefault();
    }
  }
}
