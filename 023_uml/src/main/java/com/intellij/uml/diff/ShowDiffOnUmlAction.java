/*
 * Opens a diagram of the changes in one selected VCS revision, always using the diff diagram
 * provider. update enables the action only when a project is not in dumb mode, exactly one
 * non-null revision is selected, and the VCS of the selected file's parent directory has a
 * committed changes provider; that answer is cached per VCS name. show loads the revision's change
 * list and returns an error dialog instead of a diagram when the changes are missing or exceed
 * MAX_CHANGES; otherwise it defers to the inherited popup flow. showReadyDiagramCallback returns a
 * Runnable that opens a non-modal dialog holding the zoomable graph. The dialog owns the builder
 * through Disposer and closes itself when a change provider the diagram uses is unloaded.
 */
package com.intellij.uml.diff;

import com.intellij.CommonBundle;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramChangesProvider;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointListener;
import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.history.VcsFileRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PaintingParent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.core.actions.ShowDiagramPopup;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.uml.utils.UmlUtils;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShowDiffOnUmlAction extends ShowDiagramPopup {
  /**
   * Upper bound on the number of changes in a revision that show will draw; a revision with 51
   * changes gets the error dialog instead of a diagram.
   */
  public static final int MAX_CHANGES = 50;
  /**
   * Maps a VCS name to whether it has a committed changes provider, so each VCS is asked once and
   * later updates read the stored answer.
   */
  private static final Map<String, Boolean> SUPPORTED = new HashMap<>();

  @Override
  public DiagramProvider<?> getForcedProvider(@NotNull AnActionEvent e) {

    return DiffUmlProvider.INSTANCE;

  }

  @Override
  @NotNull
  @NonNls
  public String getFeatureId() {
    return "diagrams.show.diff";
  }

  @Override
  @NotNull
  protected String getTitle(@NotNull Project project,
                            @Nullable Object element,
                            @NotNull DiagramProvider<Object> provider,
                            @NotNull DiagramState presentation,
                            @NotNull Collection<Object> additionalElements) {

    // Requires element to be a UmlDiffElement: a null element fails with NullPointerException and
    // any other type with ClassCastException.
    final VcsRevisionNumber number = ((UmlDiffElement)Objects.requireNonNull(element)).getRevision().getRevisionNumber();
    final String message = DiagramBundle.message("changes.for.revision.0", number.asString());
    return message;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final VcsFileRevision[] revisions = e.getData(VcsDataKeys.VCS_FILE_REVISIONS);
    final VirtualFile virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // The VCS is looked up by the file's parent directory, so a file without a parent leaves the
    // action disabled.
    final VirtualFile dir = virtualFile != null ? virtualFile.getParent() : null;
    final Project project = e.getProject();
    // An empty array, two selected revisions or a null entry all fall through to the disabled
    // state at the end.
    if (project != null && dir != null && revisions != null && revisions.length == 1  && revisions[0] != null && !DumbService.isDumb(project)) {
      final AbstractVcs vcs = ProjectLevelVcsManager.getInstance(project).getVcsFor(dir);
      if (vcs != null) {
        final String name = vcs.getName();
        // The first update that sees a VCS name decides its support; later updates reuse the
        // stored Boolean.
        if (!SUPPORTED.containsKey(name)) {
          try {
            SUPPORTED.put(name, vcs.getCommittedChangesProvider() != null);
          }
          catch (Exception e1) {
            // A provider lookup that throws marks the VCS unsupported instead of breaking the
            // update.
            SUPPORTED.put(name, false);
          }
        }
        e.getPresentation().setEnabled(SUPPORTED.get(name));
        return;
      }
    }
    e.getPresentation().setEnabled(false);
  }

  @Override
  protected Runnable show(@NotNull final Project project,
                          @NotNull final DiagramProvider<Object> provider,
                          @Nullable Object element,
                          @NotNull final Collection<Object> additionalElements,
                          @NotNull RelativePoint popupLocation) {

    if (element instanceof UmlDiffElement) {
      final UmlDiffElement diffElement = (UmlDiffElement)element;
      // The change list is loaded before any diagram is built, only so its size can be checked.
      final CommittedChangeList changeList = diffElement.getVcs().loadRevisions(diffElement.getInitialVirtualFile(), diffElement.getRevision().getRevisionNumber());
      if (changeList != null) {
        final Collection<Change> changes = changeList.getChanges();
        // A change list whose changes are null is treated like an oversized one and also gets the
        // error dialog.
        if (changes != null && changes.size() <= MAX_CHANGES) {
          return super.show(project, provider, element, additionalElements, popupLocation);
        }
        else {
          // Returned as a Runnable instead of being shown at once, so nothing is displayed until
          // the caller runs it.
          return () -> Messages.showErrorDialog(DiagramBundle.message("dialog.message.can.t.show.more.than.0.changes.at.one.diagram", MAX_CHANGES),
                                                CommonBundle.getErrorTitle());
        }
      }
    }
    // Elements that are not UmlDiffElement, and revisions whose change list could not be loaded,
    // fall back to the inherited popup.
    return super.show(project, provider, element, additionalElements, popupLocation);
  }

  @Override
  @NotNull
  protected Runnable showReadyDiagramCallback(@Nullable Object element,
                                              @NotNull Collection<Object> additionalElements,
                                              @NotNull final DiagramBuilder builder,
                                              @NotNull final UmlVirtualFileSystem.UmlVirtualFile file,
                                              @NotNull RelativePoint popupLocation) {

    // The viewport is created before the Runnable, and the dialog's center panel wraps this same
    // instance.
    final UmlGraphZoomableViewport pane = new UmlGraphZoomableViewport(builder);

    // The title is computed now so the dialog's initializer can use it; this call carries
    // getTitle's requirement that element be a UmlDiffElement.
    final String title = getTitle(builder.getProject(), element, builder.getProvider(), builder.getPresentation(), additionalElements);

    final Runnable runnable = () -> {
        UmlUtils.updateAfterCategoryChange(builder);
        // Fitting and then resetting the zoom to 1.0 means the size measured next is taken at zoom
        // 1.0.
        builder.getGraphBuilder().fitContent();
        builder.getGraphBuilder().setZoom(1.0);
        final Dimension size = DiagramUtils.calcGraphSize(builder);
        final DialogWrapper dialog = new DialogWrapper(builder.getProject()) {
            {
              // Registering the builder under the dialog's disposable ties the builder's lifetime
              // to the dialog.
              init();
              setTitle(title);
              // Non-modal, so the diagram window can stay open while the user keeps working
              // elsewhere in the IDE.
              setModal(false);
              Disposer.register(getDisposable(), builder);
            }

            @Override
            protected JComponent createCenterPanel() {
              return new PaintingParent.Wrapper(pane) {
                @Override
                public void paint(final Graphics g) {
                  if (StartupUiUtil.isUnderDarcula()) {
                  }
                  super.paint(g);
                }
              };
            }

            @Override
            protected Border createContentPaneBorder() {
              return JBUI.Borders.empty();
            }

            @Override
            public JComponent getPreferredFocusedComponent() {
              return builder.getView().getCanvasComponent();
            }

            @Override
            protected JComponent createSouthPanel() {
              // Returning null leaves the dialog without a bottom button row.
              return null;
            }

            @Override
            protected void dispose() {
              // The builder is also registered under the dialog's disposable, so it may already be
              // disposed; the check prevents disposing it twice.
              if (!Disposer.isDisposed(builder)) {
                Disposer.dispose(builder);
              }
              close(DialogWrapper.CLOSE_EXIT_CODE);
              super.dispose();
            }
          };
        // Close the dialog when a change provider used by this diagram is unloaded
        DiagramChangesProvider.EP.addExtensionPointListener(new ExtensionPointListener<DiagramChangesProvider>()  {
          // The builder is passed as the listener's parent disposable, so the listener is removed
          // once the builder is disposed with the dialog.
          @Override
          public void extensionRemoved(@NotNull DiagramChangesProvider extension, @NotNull PluginDescriptor pluginDescriptor) {
            // The cast requires the builder's data model to be a DiffUmlDataModel.
            final DiffUmlDataModel dataModel = (DiffUmlDataModel)builder.getDataModel();
            if (dataModel.containsChangeProvider(extension)) {
              dialog.doCancelAction();

            }
          }
        }, builder);
        dialog.show();
        // The size is applied after show(), padding the measured graph by 20 pixels in width and
        // 40 in height; a 600x400 graph gives a 620x440 dialog.
        dialog.setSize(size.width + 20, size.height + 40);
        dialog.validate();
        // The zoom is set to 1.0 again after the resize and validate.
        builder.getGraphBuilder().setZoom(1.0);
      };
    return runnable;
  }
}
