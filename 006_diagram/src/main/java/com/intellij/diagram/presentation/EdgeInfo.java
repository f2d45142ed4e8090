/*
 * A saved form of one diagram edge: source and target names, relationship name and route points as
 * x,y pairs. One constructor takes these values as given. The other reads them from a live edge
 * through the provider's resolver and the builder's graph layout. equals and hashCode cover all
 * four fields, with the points compared in order.
 */
package com.intellij.diagram.presentation;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNoteEdge;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.geom.YPoint;
import com.intellij.openapi.graph.layout.EdgeLayout;
import com.intellij.openapi.util.Couple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A saved edge: the names of its ends, its relationship and its route, from the source port
 * through the bends to the target port.
 */
public final class EdgeInfo {
  @Nullable private final String mySrc;
  @Nullable private final String myTrg;
  @Nullable private final String myRelationshipName;
  @NotNull private final List<Couple<Double>> myPoints;

  public EdgeInfo(@Nullable String src, @Nullable String trg, @Nullable String relationshipName, @NotNull List<Couple<Double>> points) {
    mySrc = src;
    myTrg = trg;
    myRelationshipName = relationshipName;
    myPoints = points;
  }

  /** Takes the ends' names from the provider's resolver and the route from the edge's layout. */
  @SuppressWarnings("unchecked")
  public EdgeInfo(@NotNull DiagramEdge<?> edge, @NotNull DiagramBuilder builder) {
    DiagramVfsResolver<Object> resolver = (DiagramVfsResolver<Object>)builder.getProvider().getVfsResolver();
    // The source name is whatever the resolver returns for the source node's element, and it may
    // be null.
    mySrc = resolver.getQualifiedName(edge.getSource().getIdentifyingElement());
    // A note edge is known by the annotated node alone; its target is the note.
    myTrg = edge instanceof DiagramNoteEdge ? null : resolver.getQualifiedName(edge.getTarget().getIdentifyingElement());
    // The relationship is saved as its text form, e.g. "NOTE" for note edges.
    myRelationshipName = edge.getRelationship().toString();
    List<Couple<Double>> points = new ArrayList<>();
    Edge graphEdge = builder.getEdge(edge);
    // An edge with no graph edge, or with a graph edge that has no layout, is saved with an empty
    // point list.
    EdgeLayout layout = graphEdge == null ? null : builder.getGraph().getEdgeLayout(graphEdge);
    if (layout != null) {
      // The route runs from the source port, through each bend from index 0, to the target port,
      // so an edge with two bends yields four points.
      points.add(toCouple(layout.getSourcePoint()));
      for (int i = 0; i < layout.pointCount(); i++) points.add(toCouple(layout.getPoint(i)));
      points.add(toCouple(layout.getTargetPoint()));
    }
    myPoints = points;
  }

  private static Couple<Double> toCouple(YPoint p) {
    return Couple.of(p.getX(), p.getY());
  }

  @Nullable
  public String getSrc() {
    return mySrc;
  }

  @Nullable
  public String getTrg() {
    return myTrg;
  }

  @Nullable
  public String getRelationshipName() {
    return myRelationshipName;
  }

  @NotNull
  public List<Couple<Double>> getPoints() {
    // Callers get a read-only view of the stored list, not a copy.
    return Collections.unmodifiableList(myPoints);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EdgeInfo)) return false;
    EdgeInfo that = (EdgeInfo)o;
    // Points are compared element by element in order, so the same ends and relationship with a
    // different route are unequal.
    return Objects.equals(mySrc, that.mySrc) && Objects.equals(myTrg, that.myTrg) &&
           Objects.equals(myRelationshipName, that.myRelationshipName) && myPoints.equals(that.myPoints);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySrc, myTrg, myRelationshipName, myPoints);
  }
}
