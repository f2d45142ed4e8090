package com.intellij.openapi.graph.builder.event;

/**
 * Listener of a graph builder's events, added with GraphBuilder.addGraphBuilderListener.
 */
public interface GraphBuilderListener {
}
