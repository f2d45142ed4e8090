package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;

import org.jetbrains.annotations.NotNull;

/** An edge of a change diagram, named by the kind of the tracker's relationship. */
final class UmlDiffEdge extends DiagramEdgeBase<UmlDiffElement> {
  @NotNull private final ChangeTracker.RelationshipInfo myInfo;

  UmlDiffEdge(@NotNull UmlDiffNode from, @NotNull UmlDiffNode to, @NotNull ChangeTracker.RelationshipInfo info) {
    // The edge's label is the name() of the relationship's type; the full tracker info is kept for
    // getRelationshipInfo.
    super(from, to, new DiagramRelationshipInfoAdapter(info.type.name()));
    myInfo = info;
  }

  @NotNull
  ChangeTracker.RelationshipInfo getRelationshipInfo() {
    return myInfo;
  }
}
