package com.intellij.diagram;

/**
 * The kind of a diagram edge; its toString() is the name under which edges are saved.
 */
public interface DiagramRelationshipInfo {
}
