/*
 * Captures a diagram's view settings from a `DiagramBuilder` and replays them onto another
 * builder. The settings are the visibility level name, the enabled categories, the named scope,
 * the edge-creation flag and the show-dependencies flag. One path copies them directly from an old
 * builder to a new one. The other path runs when a file is closing in order to reopen:
 * `copyIfNeeded` stores a snapshot on the `VirtualFile` under `KEY`, and a later `apply(file, …)`
 * consumes it once and clears the key. `isContains` reports whether a stored snapshot is still
 * pending.
 */
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramScopeManager;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.VisibilityLevel;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.scope.packageSet.NamedScope;
import com.intellij.util.containers.ContainerUtil;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
final class ReopenInfo {
  private static final @NotNull Key<ReopenInfo> KEY = Key.create("UmlEditor.ReopenInfo");
  private final @Nullable String myCurrentVisibility;
  private final DiagramCategory @NotNull [] myCategories;
  private final @Nullable NamedScope myNamedScope;
  private final @Nullable Boolean myDoAllowEdgeCreation, myDoShowDependencies;

  /**
   * A null or empty field means "not captured" rather than "off". That happens when there is no
   * current level, when categories cannot be changed, when the provider has no edge-creation
   * policy, or when there is no scope manager.
   */
  private ReopenInfo(@NotNull DiagramBuilder builder) {
    final DiagramDataModel<?> model = builder.getDataModel();
    final VisibilityLevel visibilityLevel = model.getVisibilityManager().getCurrentVisibilityLevel();
    // Only the name is kept, because the target model has its own level instances. `apply` matches
    // on the name.
    myCurrentVisibility = visibilityLevel != null ? visibilityLevel.getName() : null;

    final DiagramNodeContentManager nodeContentManager = model.getNodeContentManager();
    myCategories = builder.getPresentationModel().allowChangeVisibleCategories() ? nodeContentManager.getEnabledCategories()
                                                                                 : DiagramCategory.EMPTY_ARRAY;
    myDoAllowEdgeCreation = builder.getProvider().getEdgeCreationPolicy() != null ? builder.doAllowEdgeCreation() : null;

    final DiagramScopeManager<?> scopeManager = model.getScopeManager();
    myNamedScope = scopeManager != null ? scopeManager.getCurrentScope() : null;
    myDoShowDependencies = model.isShowDependencies();
  }

  private void apply(@NotNull DiagramBuilder builder, @Nullable Object element) {
    final DiagramDataModel<?> model = builder.getDataModel();
    final DiagramVisibilityManager visibilityManager = model.getVisibilityManager();
    // If no level has the saved name, for example because none was captured, `find` returns null
    // and null becomes the current level.
    visibilityManager.setCurrentVisibilityLevel(
      ContainerUtil.find(visibilityManager.getVisibilityLevels(), level -> level.getName().equals(myCurrentVisibility)));

    final DiagramNodeContentManager nodeContentManager = model.getNodeContentManager();
    // Categories are only switched on, so categories already enabled on the target but absent from
    // the snapshot stay enabled.
    for (DiagramCategory category : myCategories) {
      nodeContentManager.setCategoryEnabled(category, true);
    }

    if (myDoAllowEdgeCreation != null) builder.setAllowEdgeCreation(myDoAllowEdgeCreation);
    ((DiagramDataModel)model).setupScopeManager(element, false);
    final DiagramScopeManager<?> scopeManager = model.getScopeManager();
    if (scopeManager != null && myNamedScope != null) {
      scopeManager.setCurrentScope(myNamedScope);
    }
    if (myDoShowDependencies != null) model.setShowDependencies(myDoShowDependencies);
  }

  public static void apply(@NotNull DiagramBuilder prevBuilder, @NotNull DiagramBuilder newBuilder, @Nullable Object element) {
    new ReopenInfo(prevBuilder).apply(newBuilder, element);
  }

  public static void apply(@NotNull VirtualFile file, @NotNull DiagramBuilder builder, @Nullable Object element) {
    final ReopenInfo info = KEY.get(file);
    if (info != null) {
      // Clearing the key before applying makes the snapshot one-shot, so a second `apply` for the
      // same file does nothing.
      KEY.set(file, null);
      info.apply(builder, element);
    }
  }

  public static boolean isContains(@NotNull VirtualFile file) {
    // True from `copyIfNeeded` storing a snapshot until `apply(file, …)` consumes it.
    return KEY.isIn(file);
  }

  public static void copyIfNeeded(@NotNull final VirtualFile file, @NotNull DiagramBuilder builder) {
    // Only an explicit TRUE flag triggers the snapshot. A null or false flag, as in an ordinary
    // close, stores nothing.
    if (Boolean.TRUE.equals(file.getUserData(FileEditorManagerImpl.CLOSING_TO_REOPEN))) {
      KEY.set(file, new ReopenInfo(builder));
    }
  }
}
