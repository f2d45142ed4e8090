/*
 * Shows a filterable popup listing every non-note node of the current diagram, from which the user
 * can jump to a node or delete it. perform() precomputes display names for speed search, builds
 * the list with createList(), and binds Delete and Backspace to remove the highlighted node from
 * both the diagram and the list. Choosing an entry selects the node in popup mode, and otherwise
 * resets the zoom and navigates to it.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.Utils;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.components.JBList;
import com.intellij.ui.speedSearch.FilteringListModel;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.Function;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

public class UmlViewStructure extends DiagramAction {
  public void perform(@NotNull AnActionEvent e) {
    final DiagramBuilder builder = getBuilder(e);
    final Project project = e.getProject();
    // Without a builder or a project the action does nothing.
    if (builder != null && project != null) {
      // Names are computed once here and looked up by node in the speed-search filter; a node
      // missing from the map filters with null text.
      final Map<Object, String> names = new HashMap<Object, String>();
      for (DiagramNode node : builder.getNodeObjects()) {
        if (node instanceof DiagramNoteNode) continue;
        if (node == null) {
          names.put(node, "");
        } else {
          names.put(node, Utils.getNodeName(node));
        }
      }
      final JList<DiagramNode> list = createList(builder);
      // The key listener is created before the popup exists, so it reaches the popup through this
      // holder, which is filled right after createPopup().
      final Ref<JBPopup> ref = new Ref<JBPopup>(null);
      final ActionListener elementRemover = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          final DiagramNode value = list.getSelectedValue();
          // The index is read before deletion because it locates the entry to drop from the list's
          // filtering model and the row to select afterwards.
          final int index = list.getSelectedIndex();
          if (value != null) {
            // Reuses the delete action but overrides its node source, so only the graph node of
            // this list entry is deleted, not the graph's current selection.
            new DeleteSelectionWrapper(null, builder) {
              @Override
              public List<Node> getSelectedNodes() {
                return Collections.singletonList(builder.getNode(value));
              }
            }.actionPerformed(e);
            builder.getDataModel().refreshDataModel();
            builder.update(true, true);
            ((FilteringListModel<DiagramNode>)list.getModel()).remove(index);
            // Removing the last entry closes the popup.
            if (list.getModel().getSize() == 0) {
              ref.get().cancel();
            }
            // Selects the previous row, or row 0 when the first row was removed; for example,
            // deleting row 3 leaves row 2 selected.
            list.setSelectedIndex(Math.max(0, index - 1));
          }
        }
      };
      final JBPopup popup = JBPopupFactory.getInstance()
        .createListPopupBuilder(list)
        .setFilteringEnabled(new Function<Object, String>() {
          @Override
          public String fun(Object o) {
            return names.get(o);
          }
        })
        .setResizable(true)
        .setMovable(true)
        .setTitle(DiagramBundle.message("uml.structure.view"))
        .setItemChoosenCallback(new Runnable() {
          public void run() {
            final DiagramNode value = list.getSelectedValue();
            if (value == null) return;
            final Graph2D graph = builder.getGraph();

            // In popup mode, the graph selection is replaced by the chosen node if it has a graph
            // node. Otherwise the zoom is reset to 1.0 and navigation goes to the node. The view
            // is updated in both cases.
            if (builder.isPopupMode()) {
              graph.unselectNodes();
              final Node node = builder.getNode(value);
              if (node != null) {
                graph.setSelected(node, true);
              }
            }
            else {
              builder.getGraphBuilder().setZoom(1.0d);
              DiagramUtils.navigateTo(value);
            }

            builder.getGraphBuilder().updateView();
          }
        }).registerKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), elementRemover)
        .registerKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), elementRemover)
        .setRequestFocus(true)
        .createPopup();
      ref.set(popup);
      Utils.showInGraphCenter(popup, builder.getGraph());
    }
  }

  @Override
  public boolean isUndoable(@NotNull AnActionEvent e) {
    return false;
  }

  public String getActionName() {
    return DiagramBundle.message("action.name.show.diagram.structure");
  }

  /**
   * Lists the nodes from Utils.getNodesExceptNotes and renders each with its icon and name, using
   * list selection colours on the selected row; a null value or a null name leaves that part
   * blank.
   */
  private static JList<DiagramNode> createList(final DiagramBuilder builder) {
    final Collection<DiagramNode> nodes = Utils.getNodesExceptNotes(builder);
    final JList<DiagramNode> list = new JBList(nodes);
    list.setCellRenderer(new ListCellRenderer<DiagramNode>() {
      @Override
      public Component getListCellRendererComponent(JList list,
                                                    DiagramNode value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
        final SimpleColoredComponent component = new SimpleColoredComponent();
        if (isSelected) {
          component.setBackground(UIUtil.getListSelectionBackground(true));
          component.setForeground(UIUtil.getListSelectionForeground(true));
        }
        if (value != null) {
          component.setIcon(value.getIcon());
          final String name = Utils.getNodeName(value);
          if (name != null) {
            component.append(name);
          }
        }
        return component;
      }
    });
    return list;
  }
}
