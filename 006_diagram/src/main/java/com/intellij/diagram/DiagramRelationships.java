package com.intellij.diagram;

/**
 * Relationships that every diagram knows.
 */
public final class DiagramRelationships {
  /** The edge from a note to the node it annotates. */
  public static final DiagramRelationshipInfo NOTE = new DiagramRelationshipInfoAdapter("NOTE");

  /**
   * Only a holder of shared constants, so it is never instantiated.
   */
  private DiagramRelationships() {
  }
}
