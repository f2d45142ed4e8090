/*
 * Lets the user draw an edge from the single selected diagram node to another node picked from a
 * popup list. update() enables the action only when exactly one non-note node is selected, the
 * diagram has more than one node, and the provider's edge creation policy accepts that node as a
 * source. perform() then gathers the allowed targets, makes the source's file writable, and shows
 * a filterable list; accepting an entry creates the edge in the data model.
 */
package com.intellij.uml.core.actions;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.diagram.Utils;
import com.intellij.diagram.actions.PopupCallback;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.components.JBList;
import com.intellij.uml.UmlIcons;
import com.intellij.uml.renderers.UmlNodesListRenderer;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UmlLineToAction extends DiagramAction {
  /**
   * Supplies speed-search text for the target popup: each list item is cast to DiagramNode and
   * titled through its provider's element manager.
   */
  private static class Namer implements Function<Object, String> {

    @Override
    public String fun(Object o) {
      DiagramNode node = (DiagramNode)o;
      return node.getProvider().getElementManager().getElementTitle(node.getIdentifyingElement());
    }
  }

  public UmlLineToAction(String actionName, String description) {
    super(actionName, description, UmlIcons.Dependencies);
  }

  @Override
  public boolean isUndoable(@NotNull AnActionEvent e) {
    return false;
  }

  @Override
  public void perform(@NotNull final AnActionEvent e) {
    // Relies on update() having enabled the action only for exactly one selected node, so index 0
    // is the edge source.
    final DiagramNode selected = getSelectedNodes(e).get(0);
    final DiagramEdgeCreationPolicy policy = getProvider(e).getEdgeCreationPolicy();
    final List<DiagramNode> nodes = new ArrayList<DiagramNode>();
    final DiagramBuilder builder = getBuilder(e);
    for (DiagramNode node : builder.getNodeObjects()) {
      // A target must differ from the source, must not be a note, and must pass both the policy's
      // target check and its source-and-target pair check; the list may end up empty.
      if (!selected.equals(node) &&
          !(node instanceof DiagramNoteNode) &&
          policy.acceptTarget(node) &&
          policy.acceptTargetWithSource(node, selected)) {
        nodes.add(node);
      }
    }

    // Only a source backed by a PsiElement yields a file; otherwise psiFile stays null, the write
    // check is skipped and the callback gets an empty file array.
    PsiFile psiFile = null;
    Object identifyingElement = selected.getIdentifyingElement();
    if (identifyingElement instanceof PsiElement) {
      psiFile = ((PsiElement)identifyingElement).getContainingFile();
    }

    // If the file cannot be made writable, an error dialog is shown and no popup appears, so no
    // edge can be created.
    if (psiFile != null && !FileModificationService.getInstance().preparePsiElementsForWrite(new PsiElement[]{psiFile})) {
      Messages.showErrorDialog(psiFile.getProject(), DiagramBundle.message("file.is.readonly", psiFile.getName()), DiagramBundle.message("error"));
      return;
    }

    final DiagramDataModel model = getDataModel(e);
    final JBList list = new JBList(nodes);
    list.setCellRenderer(UmlNodesListRenderer.INSTANCE);
    // Runs when a list item is chosen. With no selection it does nothing; otherwise the edge is
    // added to the model and the builder is updated twice with different flags.
    final Runnable onAccept = new Runnable() {
      @Override
      public void run() {
        final DiagramNode target = (DiagramNode)list.getSelectedValue();
        if (target != null) {
          model.createEdge(selected, target);
          builder.update(true, false);
          builder.update(false, true);
        }
      }
    };

    final PsiFile finalPsiFile = psiFile;
    JBPopup popup = JBPopupFactory.getInstance()
      .createListPopupBuilder(list)
      .setTitle(DiagramBundle.message("popup.title.select.target.node"))
      .setFilteringEnabled(new Namer())
      .setAutoselectOnMouseMove(true)
      .setItemChoosenCallback(createCallback(builder, new PopupCallback.Adapter(onAccept, getActionName(),
                                                                                finalPsiFile == null
                                                                                ? PsiFile.EMPTY_ARRAY
                                                                                : new PsiFile[]{finalPsiFile})))
      .createPopup();

    Utils.showInGraphCenter(popup, builder.getGraph());
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final DiagramEdgeCreationPolicy policy = getProvider(e).getEdgeCreationPolicy();
    final List<DiagramNode> selected = getSelectedNodes(e);
    // At least two nodes are needed, since the source cannot be its own target, and a provider
    // without an edge creation policy creates no edges.
    final boolean enabled = selected.size() == 1 &&
                            !(selected.get(0) instanceof DiagramNoteNode) &&
                            getBuilder(e).getNodeObjects().size() > 1 &&
                            policy != null && policy.acceptSource(selected.get(0));
    e.getPresentation().setEnabled(enabled);
  }

  public String getActionName() {
    return DiagramBundle.message("action.name.create.line");
  }
}
