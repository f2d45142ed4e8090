/*
 * Opens a diagram for one local change list. actionPerformed picks the list and stores its id in
 * selectedListID, then shows the diagram with DiffUmlProvider.INSTANCE. getTitle and
 * initializeDiagramVirtualFile resolve the list from that id, so the field is the state they share
 * and has to be set before showUnderProgress runs. initializeDiagramVirtualFile attaches the list
 * to the diagram file as CHANGE_LIST user data, which the provider reads when it builds its data
 * model. update sets enabled and visible state from active VCSs, indexing state and, in most
 * popups, the status of the selected files.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShowChangesAction extends ShowDiffOnUmlAction {
  /**
   * Id of the list chosen in the current invocation, or null; it is kept on the action instance
   * and shared by the methods below.
   */
  @Nullable private String selectedListID;

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Cleared first so that a list chosen in an earlier invocation is never picked up if this one
    // stops early or the popup is dismissed.
    selectedListID = null;

    Project project = e.getProject();
    if (project == null) return;
    RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext());
    ChangeList[] selectedChangeLists = e.getData(VcsDataKeys.CHANGE_LISTS);
    List<LocalChangeList> changeLists = ChangeListManager.getInstance(project).getChangeLists();

    FeatureUsageTracker.getInstance().triggerFeatureUsed("diagram.show.diff");

    // A single local change list selected in the VCS context wins; if there is no such selection
    // and the project has exactly one list, that one is used; otherwise the user picks from all
    // lists in a popup.
    if (selectedChangeLists != null && selectedChangeLists.length == 1 && selectedChangeLists[0] instanceof LocalChangeList) {
      doActionPerformed(project, (LocalChangeList)selectedChangeLists[0], point);
    }
    else if (changeLists.size() == 1) {
      doActionPerformed(project, changeLists.get(0), point);
    }
    else {
      JBPopupFactory.getInstance()
        .createPopupChooserBuilder(changeLists)
        .setItemChosenCallback(changeList -> doActionPerformed(project, changeList, point))
        .setTitle(DiagramBundle.message("popup.title.select.change.list"))
        .createPopup()
        .showInBestPositionFor(e.getDataContext());
    }
  }

  /**
   * Each path in actionPerformed ends here, the popup path only once an item is chosen.
   */
  private void doActionPerformed(@NotNull Project project, @NotNull LocalChangeList changeList, @NotNull RelativePoint point) {
    selectedListID = changeList.getId();
    // change lists with more than 50 changes are not shown as a diagram
    if (changeList.getChanges().size() <= 50) {
      // No main or additional elements are passed, because the diagram content comes from the
      // change list that initializeDiagramVirtualFile puts on the file.
      showUnderProgress(project, (DiagramProvider)DiffUmlProvider.INSTANCE, null, Collections.emptyList(), point);
    }
    else {
      // The message is given the list id and the limit of 50; no diagram is opened.
      DiagramAction.showNotification(
        DiagramBundle.message("change.list.contains.too.many.files", selectedListID, 50), point);
    }
  }

  @Override
  protected @NotNull String getTitle(@NotNull Project project,
                                     @Nullable Object mainElement,
                                     @NotNull DiagramProvider<Object> provider,
                                     @NotNull DiagramState presentation,
                                     @NotNull Collection<Object> additionalElements) {
    LocalChangeList changeList = getChangeList(project);
    // Falls back to the generic change list title when no list can be resolved, for example when
    // no VCS is active.
    return changeList == null
           ? DiagramBundle.message("uml.change.list.name")
           : DiagramBundle.message("uml.file.name.for.changes", changeList.getName());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();

    boolean available = project != null && ProjectLevelVcsManager.getInstance(project).hasActiveVcss();
    boolean visible = available;

    // True for popup places other than the changes view popup; only there is visibility narrowed
    // further by the selected files.
    boolean isIDEMainMenu = ActionPlaces.isPopupPlace(e.getPlace()) && !"ChangesViewPopup".equals(e.getPlace());
    if (visible && isIDEMainMenu) {
      VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
      // In such a popup, at least one selected file must be ADDED or MODIFIED: a selection holding
      // only unmodified files hides the action, though it may stay enabled.
      visible = files != null
                && ContainerUtil.exists(files, file -> {
        FileStatus status = ChangeListManager.getInstance(project).getStatus(file);
        return status == FileStatus.ADDED || status == FileStatus.MODIFIED;
      });
    }

    // Short-circuiting keeps isDumb from being called when project is null, since available is
    // false then.
    e.getPresentation().setEnabled(available && !DumbService.isDumb(project));
    e.getPresentation().setVisible(visible);
  }

  private @Nullable LocalChangeList getChangeList(@NotNull Project project) {
    // The list is looked up again by id through ChangeListManager rather than held directly, and
    // is resolved only while at least one VCS is active.
    if (ProjectLevelVcsManager.getInstance(project).getAllActiveVcss().length > 0 && selectedListID != null)
      return ChangeListManager.getInstance(project).getChangeList(selectedListID);
    return null;
  }

  @Override
  protected @Nullable UmlVirtualFileSystem.UmlVirtualFile initializeDiagramVirtualFile(@NotNull Project project,
                                                                                      @NotNull DiagramProvider<Object> provider,
                                                                                      @Nullable Object mainElement,
                                                                                      @NotNull Collection<Object> additionalElements) {
    String fileName = "uml://" + provider.getID() + "/" + DiffUmlProvider.SHOW_CHANGES;
    final VirtualFile vFile = VirtualFileManager.getInstance().findFileByUrl(fileName);

    final LocalChangeList changeList = getChangeList(project);
    if (changeList != null && vFile instanceof UmlVirtualFileSystem.UmlVirtualFile) {
      final UmlVirtualFileSystem.UmlVirtualFile file = (UmlVirtualFileSystem.UmlVirtualFile)vFile;
      String presentableName = DiagramBundle.message("uml.file.name.for.changes", changeList.getName());
      file.setPresentableName(presentableName);

      file.putUserData(DiffUmlProvider.CHANGE_LIST, changeList);

      // The name and change list are set on the file before it is marked initialized and returned.
      UmlVirtualFileSystem.setInitialized(file);
      return file;
    }

    // If no list is resolved or the URL does not give a UML file, the inherited setup runs without
    // any change list attached.
    return super.initializeDiagramVirtualFile(project, provider, mainElement, additionalElements);
  }
}
