package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;

/**
 * Opens a node for editing, e.g. on double click.
 */
public interface EditNodeHandler<T> {
  /**
   * Receives both the node and the model that presents the diagram.
   */
  void doEdit(DiagramNode<T> node, DiagramPresentationModel model);
}
