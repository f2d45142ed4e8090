package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

/**
 * The edge joining an annotated node to its note; the node is the source, the note the target.
 */
public class DiagramNoteEdge<T> extends DiagramEdgeBase<T> {
  @SuppressWarnings({"unchecked", "rawtypes"})
  public DiagramNoteEdge(@NotNull DiagramNode<T> node, @NotNull DiagramNoteNode<T> note) {
    // The raw cast lets the note node, whose element type is the annotated node rather than T, be
    // this edge's target.
    super(node, (DiagramNode)note, DiagramRelationships.NOTE);
  }
}
