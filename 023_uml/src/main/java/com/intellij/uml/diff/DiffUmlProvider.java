/*
 * Supplies the diagram provider with ID DIFF for diagrams of UmlDiffElement nodes, with no
 * relationships between them. Most managers are built once per provider and the same instance is
 * returned on every call. The data model takes its root element and change list from user data on
 * the diagram's virtual file when a file is given, which is how ShowChangesAction hands the chosen
 * change list over to DiffUmlDataModel.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.EmptyDiagramVisibilityManager;
import com.intellij.openapi.extensions.ExtensionNotApplicableException;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.PlatformUtils;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffUmlProvider extends DiagramProvider<UmlDiffElement> implements DumbAware {

  /**
   * Built with the applicability check off, so this shared instance exists even under WebStorm,
   * where the no-argument constructor throws.
   */
  public static final DiffUmlProvider INSTANCE = new DiffUmlProvider(false);

  private static final String ID = "DIFF";

  private final DiagramVisibilityManager myVisibilityManager;
  private final DiffUmlElementManager myElementManager;
  private final DiffUmlVfsResolver myVfsResolver;
  private final DiffUmlColorManager myColorManager = new DiffUmlColorManager();
  private final DiffUmlCategoryManager myCategoryManager = new DiffUmlCategoryManager();
  private final DiffUmlExtras myExtras = new DiffUmlExtras();
  public static final String SHOW_CHANGES = "$SHOW_CHANGES$";

  /**
   * Used to pass change list via user data
   */
  static final Key<LocalChangeList> CHANGE_LIST = Key.create("CHANGE_LIST");

  DiffUmlProvider() {
    this(true);
  }

  /**
   * When the check is on and the platform is WebStorm, construction stops with
   * ExtensionNotApplicableException before any manager is created.
   */
  private DiffUmlProvider(boolean checkApplicability) {
    if (checkApplicability && PlatformUtils.isWebStorm()) {
      throw ExtensionNotApplicableException.INSTANCE;
    }

    myVisibilityManager = new EmptyDiagramVisibilityManager();
    myElementManager = new DiffUmlElementManager();
    myVfsResolver = new DiffUmlVfsResolver();
  }

  @Override
  @Pattern(value = "[a-zA-Z0-9_-]*")
  @NotNull
  public String getID() {
    return ID;
  }

  /**
   * Despite the create prefix, every call returns the same EmptyDiagramVisibilityManager made in
   * the constructor.
   */
  @Override
  public @NotNull DiagramVisibilityManager createVisibilityManager() {
    return myVisibilityManager;
  }

  @Override
  public @NotNull DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }

  /**
   * Unlike getNodeContentManager, which returns the shared myCategoryManager, each call here
   * builds a new DiffUmlCategoryManager.
   */
  public @NotNull DiagramNodeContentManager createNodeContentManager() {
    return new DiffUmlCategoryManager();
  }

  @Override
  public @NotNull DiffUmlElementManager getElementManager() {
    return myElementManager;
  }

  @Override
  public @NotNull DiffUmlVfsResolver getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public @NotNull DiagramRelationshipManager getRelationshipManager() {
    return DiagramRelationshipManager.NO_RELATIONSHIP_MANAGER;
  }

  @Override
  public @NotNull String getPresentableName() {
    return DiagramBundle.message("diff.presentable.name");
  }

  @Override
  public @NotNull DiffUmlDataModel createDataModel(@NotNull Project project,
                                                   @Nullable UmlDiffElement element,
                                                   @Nullable VirtualFile file,
                                                   @NotNull DiagramPresentationModel presentationModel) {
    // With a file, the element argument is ignored: the root comes from the file's
    // ORIGINAL_ELEMENT data, cast to UmlDiffElement, and the change list from CHANGE_LIST; without
    // a file, the element is used as is and the change list is null.
    return new DiffUmlDataModel(project,
                                file == null ? element : (UmlDiffElement)file.getUserData(ORIGINAL_ELEMENT),
                                file == null ? null : file.getUserData(CHANGE_LIST));
  }

  @Override
  public @NotNull DiagramColorManager getColorManager() {
    return myColorManager;
  }

  @Override
  public @NotNull DiffUmlExtras getExtras() {
    return myExtras;
  }
}
