/*
 * Defines the four kinds of requires edge and maps the two flags of a requires directive onto
 * them.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;

import org.jetbrains.annotations.NotNull;

/** The kinds of requires edges between Java modules. */
final class JigsawUmlRelationships {
  static final DiagramRelationshipInfo REQUIRES = new DiagramRelationshipInfoAdapter("REQUIRES");
  static final DiagramRelationshipInfo REQUIRES_STATIC = new DiagramRelationshipInfoAdapter("REQUIRES_STATIC");
  static final DiagramRelationshipInfo REQUIRES_TRANSITIVE = new DiagramRelationshipInfoAdapter("REQUIRES_TRANSITIVE");
  static final DiagramRelationshipInfo REQUIRES_STATIC_TRANSITIVE = new DiagramRelationshipInfoAdapter("REQUIRES_STATIC_TRANSITIVE");

  private JigsawUmlRelationships() {
  }

  @NotNull
  static DiagramRelationshipInfo getRelationship(boolean isTransitive, boolean isStatic) {
    // Transitive is checked first. Example: transitive and static gives
    // REQUIRES_STATIC_TRANSITIVE, and neither flag gives plain REQUIRES. Each of the four flag
    // combinations maps to its own constant.
    if (isTransitive) return isStatic ? REQUIRES_STATIC_TRANSITIVE : REQUIRES_TRANSITIVE;
    return isStatic ? REQUIRES_STATIC : REQUIRES;
  }
}
