/*
 * Adds two behaviours to the diff diagram. Editing a node opens the IDE's built-in side-by-side
 * diff of its before and after text. A single selected node whose element is Navigatable is
 * offered as the navigation target. For tracked nodes, the texts, name and file type come from the
 * tracker; for UmlDiffNodeWithoutTracker nodes, they come from its stored before and after files.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.ChangeTracker;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.EditNodeHandler;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManagerEx;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DiffUmlExtras extends DiagramExtras<UmlDiffElement> {
  /**
   * One stateless handler shared by all instances. All its inputs are read from the node passed to
   * doEdit.
   */
  private static final EditNodeHandler<UmlDiffElement> DIFF_EDIT_HANDLER = new EditNodeHandler<UmlDiffElement>() {
    public void doEdit(DiagramNode<UmlDiffElement> nd, DiagramPresentationModel model) {
      ChangeTracker tracker = nd.getIdentifyingElement().getTracker();
      FileType fileType = null;
      PsiFile before = null;
      PsiFile after = null;
      String name = null;
      // A tracked node diffs the whole before and after files of its tracker, not just the node's
      // element.
      if(tracker != null) {
        fileType = tracker.getNotNullFile().getFileType();
        before = tracker.getBefore();
        after = tracker.getAfter();
        name = tracker.getNotNullFile().getName();
      }
      else if(nd instanceof UmlDiffNodeWithoutTracker){
        before = ((UmlDiffNodeWithoutTracker)nd).getBefore();
        after = ((UmlDiffNodeWithoutTracker)nd).getAfter();
        // The file type and name fall back to the before file when the after file is missing, as
        // happens for a deletion.
        fileType = after != null ? after.getFileType() : before != null ? before.getFileType() : null;
        name = after != null ? after.getName() : before != null ? before.getName() : null;
      }
      // Nothing opens for other node kinds, for a missing name, or when neither version exists.
      if(name != null && (after != null || before != null)) {
        Project project = after != null ? after.getProject() : before.getProject();
        final DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();
        // A missing side becomes empty content, so an added file is shown against an empty left
        // pane.
        DiffContent diffContentA = before == null ? diffContentFactory.createEmpty() : diffContentFactory.create(project, before.getText(), fileType, false);
        DiffContent diffContentB = after == null ? diffContentFactory.createEmpty() : diffContentFactory.create(project, after.getText(), fileType, false);
        DiffRequest request = new SimpleDiffRequest(name, diffContentA, diffContentB, null, null);
        DiffManagerEx.getInstance().showDiffBuiltin(project, request);
      }
    }
  };

  @Override
  public Object getData(@NotNull final String dataId, final List<DiagramNode<UmlDiffElement>> umlNodes, final DiagramBuilder builder) {
    // Navigation is answered here only when exactly one node is selected. Other selections, other
    // data IDs and non-Navigatable elements fall through to the base class.
    if (umlNodes.size() == 1) {
      final DiagramNode<UmlDiffElement> node = umlNodes.get(0);
      final UmlDiffElement diffElement = node.getIdentifyingElement();
      if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
        final PsiNamedElement element = diffElement.getElement();
        if (element instanceof Navigatable) {
          return element;
        }
      }
    }
    return super.getData(dataId, umlNodes, builder);
  }

  @Override
  public EditNodeHandler<UmlDiffElement> getEditNodeHandler() {
    return DIFF_EDIT_HANDLER;
  }

}
