/*
 * Renders each list cell as a new SimpleColoredComponent showing a diagram node's icon and name,
 * painted in the list's selection colors when the cell is selected.
 */
package com.intellij.uml.renderers;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.Utils;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Shows a diagram node in a list by its icon and title. */
public final class UmlNodesListRenderer implements ListCellRenderer<Object> {
  /**
   * One shared instance serves every list, because the renderer keeps no state between cells.
   */
  public static final UmlNodesListRenderer INSTANCE = new UmlNodesListRenderer();

  private UmlNodesListRenderer() {
  }

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    SimpleColoredComponent component = new SimpleColoredComponent();
    if (isSelected) {
      component.setBackground(UIUtil.getListSelectionBackground(true));
      component.setForeground(UIUtil.getListSelectionForeground(true));
    }
    // Values that are not diagram nodes yield an empty component, and a node whose name is null
    // keeps its icon but shows no text.
    if (value instanceof DiagramNode) {
      DiagramNode<?> node = (DiagramNode<?>)value;
      component.setIcon(node.getIcon());
      String name = Utils.getNodeName(node);
      if (name != null) component.append(name);
    }
    return component;
  }
}
