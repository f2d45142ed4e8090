/*
 * Lets project items be dragged onto a diagram and added as nodes. Drag and drop both read values
 * from the transferable, first from project view tree nodes and otherwise from an Object[]
 * payload, and both consult the provider's DnD provider; without one, every drag and drop is
 * rejected. dragEnter accepts only when every value is accepted, while drop keeps just the
 * accepted values, wraps each into model objects and adds them inside a command. Only the first
 * node created is placed at the drop point, and the model and graph are refreshed afterwards.
 */
package com.intellij.uml.dnd;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.Utils;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.ide.dnd.DnDEventImpl;
import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.util.NodeFactory;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.uml.UmlGraphBuilder;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UmlDnDSupport extends DropTargetAdapter {
  @NotNull private final DiagramBuilder myBuilder;
  @Nullable private final DiagramDnDProvider<?> myDnDProvider;

  public UmlDnDSupport(@NotNull DiagramBuilder builder) {
    myBuilder = builder;
    // Read once at construction; when the provider has no DnD support this stays null and both
    // handlers reject.
    myDnDProvider = builder.getProvider().getExtras().getDnDProvider();
  }

  @Override
  public void dragEnter(@NotNull DropTargetDragEvent event) {
    if (myDnDProvider != null) {
      final Object[] objects = getValues(event.getTransferable());
      // An empty payload, including one that failed to read, is rejected the same as an
      // unsupported one.
      if (objects.length != 0) {
        for (Object o : objects) {
          // A single unaccepted value rejects the whole drag, even if the other values are
          // acceptable.
          if (!myDnDProvider.isAcceptedForDnD(o, myBuilder.getProject())) {
            event.rejectDrag();
            return;
          }
        }
        event.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        return;
      }
    }
    event.rejectDrag();
  }

  private static Object @NotNull [] getValues(@NotNull Transferable transferable) {
    try {

      // Project view tree nodes are tried first; when they are present, the Object[] flavor is
      // never read.
      final TreeNode[] transferred = AbstractProjectViewPane.getTransferedTreeNodes(transferable);
      if (transferred != null) {
        final List<Object> result = new ArrayList<>();
        for (TreeNode node : transferred) {
          if (node instanceof DefaultMutableTreeNode) {
            final Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
            // Only tree nodes wrapping an AbstractTreeNode contribute, and the value taken is that
            // node's underlying value; other nodes are skipped without error.
            if (userObject instanceof AbstractTreeNode<?>) {
              result.add(((AbstractTreeNode<?>)userObject).getValue());
            }
          }
        }
        final Object[] array = ArrayUtil.toObjectArray(result);
        return array;
      }

      // Fallback for drags carrying the IDE's DnD flavor; a payload that is not an Object[] yields
      // the empty array.
      final Object objects = transferable.getTransferData(DnDEventImpl.ourDataFlavor);
      if (objects instanceof Object[]) {
        final Object[] array = (Object[])objects;
        return array;
      }
    }
    catch (Exception e) {
      //ignore
    }
    // Any exception while reading the transferable also ends here, so a failed read means nothing
    // to drop.
    final Object[] empty = ArrayUtilRt.EMPTY_OBJECT_ARRAY;
    return empty;
  }

  @Override
  public void drop(@NotNull DropTargetDropEvent event) {
    if (myDnDProvider == null) {
      event.rejectDrop();
      return;
    }

    final Point loc = event.getLocation();
    final Object[] valuesToDrop = getValues(event.getTransferable());

    final List<Object> newElementsForDataModel = new ArrayList<>();
    for (Object valueToDrop : valuesToDrop) {
      final Project project = myBuilder.getProject();
      // Unlike dragEnter, drop filters value by value, so unaccepted items are skipped instead of
      // failing the whole drop.
      if (myDnDProvider.isAcceptedForDnD(valueToDrop, project)) {
        final Object[] element = myDnDProvider.wrapToModelObject(valueToDrop, project);
        // A null or empty wrap result contributes nothing, while one dropped value can expand into
        // several model elements.
        if (element != null && element.length > 0) {
          newElementsForDataModel.addAll(Arrays.asList(element));
        }
      }
    }

    if (!newElementsForDataModel.isEmpty()) {
      final Runnable callback = () -> {
        boolean setCoord = false;
        final DiagramDataModel<Object> dataModel = myBuilder.getDataModel();
        for (Object elementForDataModel : newElementsForDataModel) {
          final DiagramNode<Object> umlNode = dataModel.addElement(elementForDataModel);
          // Only the first added node is placed at the drop location
          if (!setCoord && umlNode != null) {
            umlNode.putUserData(Utils.GRAPH_BUILDER, myBuilder);
            // The node is created at (0, 0) and then moved; the drop point is converted from view
            // pixels to world coordinates so it lands under the cursor whatever the zoom or
            // scroll.
            final Node node = NodeFactory.getInstance().createDraggedNode((UmlGraphBuilder)myBuilder, umlNode, umlNode.getTooltip(), new Point(0, 0));
            // When no graph node is made, setCoord stays false, so the next added element takes
            // the drop location instead.
            if (node == null) continue;
            final Graph2DView view = myBuilder.getView();
            myBuilder.getGraph().getRealizer(node)
                     .setLocation(view.toWorldCoordX((int)loc.getX()), view.toWorldCoordY((int)loc.getY()));
            setCoord = true;
          }
        }
        // The model refresh and graph update run once after all elements are added, not once per
        // element.
        dataModel.refreshDataModel();
        myBuilder.updateGraph();
      };

      DiagramAction.performCommand(myBuilder, callback, DiagramBundle.message("command.add.elements"), null, new PsiElement[0]);
    }

    // The drop is reported complete even when no value was accepted and nothing was added.
    event.dropComplete(true);
  }
}
