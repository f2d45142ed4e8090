// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router;

import com.intellij.openapi.graph.layout.LayoutStage;

/** Routes edges in channels between the nodes placed by its core layouter. */
public class ChannelEdgeRouter extends LayoutStage {
}
