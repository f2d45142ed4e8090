package com.intellij.diagram;

/**
 * Finds elements related to a diagram's elements, such as supertypes or implementations, that the
 * user may add to the diagram.
 */
public interface DiagramElementsProvider<T> {
}
