/*
 * An unfocusable list of a node's items. It is filled once at construction from getNodeItems,
 * which filters the element manager's items of the node's element by the diagram's enabled content
 * categories. That static method can also be called on its own.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

/**
 * The body of a diagram node: the list of the node's items that the enabled categories show.
 */
public class DiagramNodeBodyComponent extends JList<Object> {
  @NotNull private final Point myBasePointForPopup;

  public DiagramNodeBodyComponent(@NotNull DiagramNode<?> node, @NotNull DiagramBuilder builder, @NotNull Point basePointForPopup) {
    super(new DefaultListModel<>());
    myBasePointForPopup = basePointForPopup;
    ((DefaultListModel<Object>)getModel()).addAll(List.of(getNodeItems(node.getIdentifyingElement(), builder)));
    setFocusable(false);
  }

  /**
   * The element manager's items of the element that belong to at least one enabled category.
   */
  @SuppressWarnings("unchecked")
  public static Object @NotNull [] getNodeItems(@NotNull Object element, @NotNull DiagramBuilder builder) {
    DiagramElementManager<Object> manager = (DiagramElementManager<Object>)builder.getProvider().getElementManager();
    Object[] items = manager.getNodeItems(element);
    // A null item array from the manager gives an empty list instead of an error.
    if (items == null) return new Object[0];
    DiagramNodeContentManager contentManager = builder.getDataModel().getNodeContentManager();
    List<Object> shown = new ArrayList<>();
    for (Object item : items) {
      // The break keeps an item once even when it falls in several enabled categories: an item in
      // enabled categories A and B is added once. With no enabled categories, nothing is shown.
      for (var category : contentManager.getEnabledCategories()) {
        if (contentManager.isInCategory(item, category)) {
          shown.add(item);
          break;
        }
      }
    }
    return shown.toArray();
  }
}
