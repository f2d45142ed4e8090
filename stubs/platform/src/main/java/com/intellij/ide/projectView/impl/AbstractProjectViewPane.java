// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.projectView.impl;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import javax.swing.tree.TreeNode;

/** A pane of the project view; dragging from it transfers the selected tree nodes. */
public abstract class AbstractProjectViewPane {
  public static final DataFlavor TREE_NODES_FLAVOR = new DataFlavor(TreeNode[].class, "project view tree nodes");

  /** The tree nodes dragged from a project-view pane, or null when the transferable holds none. */
  public static TreeNode[] getTransferedTreeNodes(Transferable transferable) {
    if (!transferable.isDataFlavorSupported(TREE_NODES_FLAVOR)) return null;
    try {
      return (TreeNode[])transferable.getTransferData(TREE_NODES_FLAVOR);
    }
    catch (UnsupportedFlavorException | IOException e) {
      return null;
    }
  }
}
