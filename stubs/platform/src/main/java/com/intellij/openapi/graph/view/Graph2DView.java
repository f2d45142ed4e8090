// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.layout.NodeLayout;

import java.awt.geom.Point2D;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A view of a graph: a canvas with a zoom and a center point in graph coordinates. */
public class Graph2DView {
  private final Graph2D myGraph;
  private final JPanel myCanvas = new JPanel();
  private Point2D myCenter = new Point2D.Double();
  private double myZoom = 1;

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
    graph.registerView(this);
  }

  /** The component of the whole view; the stand-in view is its canvas. */
  public JComponent getJComponent() {
    return myCanvas;
  }

  /** Shows or hides scroll bars as the content needs; the stand-in view has none, so it lays the canvas out again. */
  public void adjustScrollBarVisibility() {
    myCanvas.revalidate();
  }

  public JComponent getCanvasComponent() {
    return myCanvas;
  }

  public Point2D getCenter() {
    return (Point2D)myCenter.clone();
  }

  public void setCenter(double x, double y) {
    myCenter = new Point2D.Double(x, y);
  }

  public double getZoom() {
    return myZoom;
  }

  public void setZoom(double zoom) {
    myZoom = zoom;
  }

  /** The graph x coordinate shown at the canvas x coordinate, given the center and the zoom. */
  public double toWorldCoordX(int viewX) {
    return myCenter.getX() + (viewX - myCanvas.getWidth() / 2.0) / myZoom;
  }

  public double toWorldCoordY(int viewY) {
    return myCenter.getY() + (viewY - myCanvas.getHeight() / 2.0) / myZoom;
  }

  /** Centers the view on the bounding box of the graph's nodes. */
  public void fitContent() {
    Node[] nodes = myGraph.getNodeArray();
    if (nodes.length == 0) return;
    double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
    for (Node node : nodes) {
      NodeLayout l = myGraph.getNodeLayout(node);
      x0 = Math.min(x0, l.getX());
      y0 = Math.min(y0, l.getY());
      x1 = Math.max(x1, l.getX() + l.getWidth());
      y1 = Math.max(y1, l.getY() + l.getHeight());
    }
    // Only the center moves here; the host's fitContent also sets the zoom so that the whole graph
    // fits.
    setCenter((x0 + x1) / 2, (y0 + y1) / 2);
  }

  public void updateView() {
    myCanvas.repaint();
  }
}
