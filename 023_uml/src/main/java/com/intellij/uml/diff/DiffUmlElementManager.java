/*
 * Connects the diff diagram to the IDE. It builds a UmlDiffElement from a data context that holds
 * a project, a file and a VCS file revision, and it tells the diagram how to list and label node
 * contents. Node items come from the element's changes. UmlDiffElement titles are drawn bold in
 * their status colour, while NodeElementHolder items supply their own name and type text.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlElementManager extends AbstractDiagramElementManager<UmlDiffElement> {
  @Nullable
  public UmlDiffElement findInDataContext(@NotNull final DataContext context) {
    final VcsFileRevision revision = VcsDataKeys.VCS_FILE_REVISION.getData(context);
    final VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(context);
    Project project = CommonDataKeys.PROJECT.getData(context);
    // All three context values are required; if any one is missing, there is no diagram element.
    if(revision == null || project == null || file == null) return null;
    final VirtualFile parent = file.getParent();
    if(parent == null) {
      return null;
    }
    // The VCS is looked up for the file's parent directory, so a file with no parent, or one whose
    // directory has no VCS, also yields null.
    final AbstractVcs vcsFor = ProjectLevelVcsManager.getInstance(project).getVcsFor(parent);
    if(vcsFor == null) {
      return null;
    }
    // This three-argument element carries the VCS, the revision and the file from the context;
    // DiffUmlDataModel loads that revision's changes through it.
    return new UmlDiffElement(vcsFor, revision, file);
  }

  public boolean isAcceptableAsNode(@Nullable Object element) {
    return element instanceof UmlDiffElement;
  }

  public Object @NotNull [] getNodeItems(final UmlDiffElement parent) {
    // The node items are whatever getChanges returns for the element.
    return parent.getChanges();
  }

  public String getElementTitle(final UmlDiffElement element) {
    return element.getNodeName();
  }

  public SimpleColoredText getItemName(@Nullable Object element, @NotNull final DiagramState presentation) {
    if(element instanceof UmlDiffElement) {
      UmlDiffElement diffElement = (UmlDiffElement)element;
      // The colour comes from the element's node status, so the bold title shows whether it was
      // added, changed or removed.
      return new SimpleColoredText(diffElement.getNodeName(), new SimpleTextAttributes(SimpleTextAttributes.STYLE_BOLD, diffElement.getNodeStatus().getColor()));
    }
    if(element instanceof UmlDiffElement.NodeElementHolder)
      return ((UmlDiffElement.NodeElementHolder)element).getName();
    // Any other kind of object gets no label.
    return null;
  }

  @Nullable
  public SimpleColoredText getItemType(@Nullable Object element) {
    if(element instanceof UmlDiffElement.NodeElementHolder)
      return ((UmlDiffElement.NodeElementHolder)element).getType();
    return null;
  }

  @Nullable
  @Nls
  public String getNodeTooltip(UmlDiffElement element) {
    return null;
  }
}
