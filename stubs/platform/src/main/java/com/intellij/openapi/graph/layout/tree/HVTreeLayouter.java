// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.tree;

import com.intellij.openapi.graph.layout.Layouter;

public class HVTreeLayouter implements Layouter {
  private double myHorizontalSpace;
  private double myVerticalSpace;

  public void setHorizontalSpace(double space) {
    myHorizontalSpace = space;
  }

  public void setVerticalSpace(double space) {
    myVerticalSpace = space;
  }
}
