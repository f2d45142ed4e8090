package com.intellij.diagram;

import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a diagram's nodes and edges are drawn. The counters move when the graph is rebuilt, when the
 * view is updated and when the zoom changes, so cached renderings know when they are stale.
 */
public abstract class DiagramPresentationModel extends GraphPresentationModel<DiagramNode<?>, DiagramEdge<?>> {
  /**
   * The counters are separate, so a view update or a zoom leaves a cache keyed on graph rebuilds
   * valid.
   */
  private final SimpleModificationTracker myGraphUpdates = new SimpleModificationTracker();
  private final SimpleModificationTracker myViewUpdates = new SimpleModificationTracker();
  private final SimpleModificationTracker myZoomChanges = new SimpleModificationTracker();

  @NotNull
  public ModificationTracker getModificationTrackerOfGraphUpdates() {
    return myGraphUpdates;
  }

  @NotNull
  public ModificationTracker getModificationTrackerOfViewUpdates() {
    return myViewUpdates;
  }

  @Nullable
  public ModificationTracker getModificationTrackerOfZoomChanged() {
    // The base never returns null here.
    return myZoomChanges;
  }

  public void graphUpdated() {
    // A cache that compares counts sees a rebuild only if this is called after it.
    myGraphUpdates.incModificationCount();
  }

  public void viewUpdated() {
    myViewUpdates.incModificationCount();
  }

  public void zoomChanged() {
    myZoomChanges.incModificationCount();
  }

  /** Binds the diagram's keyboard actions to its view; the base binds none. */
  public void registerActions() {
  }

  /** Whether the user may switch content categories of this diagram. */
  public boolean allowChangeVisibleCategories() {
    // Return false to keep the shown categories fixed.
    return true;
  }
}
