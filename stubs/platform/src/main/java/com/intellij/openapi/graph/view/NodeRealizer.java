// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.layout.NodeLayout;

/** How a node is drawn: its box (position and size) in graph coordinates. */
public class NodeRealizer extends NodeLayout {
  public double getCenterX() {
    return getX() + getWidth() / 2;
  }

  public double getCenterY() {
    return getY() + getHeight() / 2;
  }

  public void setCenterX(double x) {
    setLocation(x - getWidth() / 2, getY());
  }

  public void setY(double y) {
    setLocation(getX(), y);
  }
}
