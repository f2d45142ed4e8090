/*
 * Adds a text note to the single selected diagram node in two steps. First, prepare asks for the
 * text in a multiline dialog that rejects empty input. Then execute adds the note to the data
 * model and places it above the node it belongs to. The update method enables the action only when
 * exactly one node is selected and that node is not a note and has no note yet.
 */
package com.intellij.uml.core.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.actions.DiagramActionWithPreparation;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.NonEmptyInputValidator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uml.UmlIcons;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UmlAddNoteAction extends DiagramActionWithPreparation<String> {
  public UmlAddNoteAction() {
    super(DiagramBundle.message("add.note.action.title"), "", UmlIcons.AddNote);
  }

  @Override
  public @Nullable 
  @Nls String prepare(@NotNull AnActionEvent e) {
    // Returns null when the dialog is cancelled, and execute then stops at its empty check.
    return Messages.showMultilineInputDialog(e.getProject(), DiagramBundle.message("dialog.message.note.text"),
                                             DiagramBundle.message("dialog.title.add.a.note"),"", Messages.getQuestionIcon(),
                                             new NonEmptyInputValidator());
  }

  @Override
  public void execute(@NotNull DiagramBuilder builder, @Nls String actionInfo, AnActionEvent e) {
    if (StringUtil.isEmpty(actionInfo)) return;

    DiagramDataModel model = builder.getDataModel();
    // Relies on update having enabled the action only when a single node is selected; the assert
    // states that precondition.
    DiagramNode<?> selectedNode = builder.getNodeObject(GraphViewUtil.getSingleSelectedNode(builder.getGraph()));

    assert selectedNode != null;
    DiagramNoteNode<?> note = model.addNote(selectedNode, actionInfo);
    // The graph is updated first so that the new note has a graph node and a realizer that can be
    // positioned.
    builder.updateGraph();
    if (note != null) {
      Node realized = builder.getNode(note);
      NodeRealizer realizer = builder.getGraph().getRealizer(realized);
      NodeRealizer cause = builder.getGraph().getRealizer(builder.getNode(note.getIdentifyingElement()));
      // Centres the note horizontally over its owner and puts its bottom 20 units above the
      // owner's top. For example, an owner at y=100 with a note 40 high gives the note y=40.
      realizer.setCenterX(cause.getCenterX());
      realizer.setY(cause.getY() - realizer.getHeight() - 20);
    }
    // The graph is refreshed again after positioning, and then the other builders are notified.
    builder.updateGraph();
    builder.notifyOtherBuilders();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    if (builder != null) {
      Graph2D graph = builder.getGraph();
      Node selected = GraphViewUtil.getSingleSelectedNode(graph);
      if (selected != null) {
        DiagramNode<?> node = builder.getNodeObject(selected);
        DiagramDataModel<?> model = builder.getDataModel();
        // Disabled for a note node and for any node that is already a key in the model's notes
        // map, so this action gives each node at most one note.
        boolean enabled = !(node instanceof DiagramNoteNode || model.getNotes().containsKey(node));
        e.getPresentation().setEnabled(enabled);
        return;
      }
    }
    e.getPresentation().setEnabled(false);
  }

  @Override
  public String getActionName() {
    return DiagramBundle.message("action.name.add.note");
  }
}
