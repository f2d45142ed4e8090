// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import java.awt.Color;

/** How an edge is drawn: line type and colour, arrows and label. */
public class EdgeRealizer {
  private Arrow myTargetArrow = Arrow.NONE;
  private LineType myLineType = LineType.LINE_1;
  private Color myLineColor = Color.BLACK;
  private EdgeLabel myLabel;

  public Arrow getTargetArrow() {
    return myTargetArrow;
  }

  public void setTargetArrow(Arrow arrow) {
    myTargetArrow = arrow;
  }

  public LineType getLineType() {
    return myLineType;
  }

  public Color getLineColor() {
    return myLineColor;
  }

  public EdgeLabel getLabel() {
    return myLabel;
  }

  public void setLabel(EdgeLabel label) {
    myLabel = label;
  }
}
