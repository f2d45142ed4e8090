package com.intellij.diagram;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * An edge of a diagram between two nodes.
 */
public interface DiagramEdge<T> {
  @NotNull
  DiagramNode<T> getSource();

  @NotNull
  DiagramNode<T> getTarget();

  @NotNull
  DiagramRelationshipInfo getRelationship();

  /** The code elements that make up the edge, for navigation; none by default. */
  default PsiElement @NotNull [] getNavigationElements() {
    // Shared empty array, so by default an edge leads nowhere.
    return PsiElement.EMPTY_ARRAY;
  }
}
