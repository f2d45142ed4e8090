package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.psi.PsiJavaModule;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** A requires edge from the required module to the module requiring it; equal ends and kind make equal edges. */
final class JigsawUmlEdge extends DiagramEdgeBase<PsiJavaModule> {
  JigsawUmlEdge(@NotNull JigsawUmlNode from, @NotNull JigsawUmlNode to, @NotNull DiagramRelationshipInfo relationship) {
    super(from, to, relationship);
  }

  @Override
  public boolean equals(Object o) {
    // Equal when both ends and the kind match, so the same requires found twice makes one edge in
    // hashed sets.
    if (!(o instanceof JigsawUmlEdge)) return false;
    JigsawUmlEdge edge = (JigsawUmlEdge)o;
    return getSource().equals(edge.getSource()) && getTarget().equals(edge.getTarget()) && getRelationship().equals(edge.getRelationship());
  }

  @Override
  public int hashCode() {
    // Hashes exactly the three values equals compares, keeping the two consistent.
    return Objects.hash(getSource(), getTarget(), getRelationship());
  }
}
