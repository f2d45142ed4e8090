package com.intellij.openapi.graph.builder;

/**
 * An extra step that a {@link GraphBuilder} runs when it updates its graph.
 */
public interface CustomGraphUpdater {
}
