package com.intellij.diagram.extras;

/**
 * Highlights diagram nodes that are related to the selected ones.
 */
public interface UmlNodeHighlighter<T> {
}
