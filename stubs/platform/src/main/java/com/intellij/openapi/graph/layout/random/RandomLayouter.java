// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.random;

import com.intellij.openapi.graph.layout.Layouter;

import java.awt.Rectangle;

public class RandomLayouter implements Layouter {
  private Rectangle myLayoutBounds;

  public void setLayoutBounds(Rectangle bounds) {
    myLayoutBounds = bounds;
  }
}
