/*
 * Supplies the PHP runtime stubs to the IDE as one synthetic project library. Runtime providers
 * registered through the PhpLibraryRoot extension point contribute root directories, and each
 * non-hidden subdirectory of those roots is one module. Modules are dropped when they hold a
 * ".ignore" child, are switched off in the runtime configuration, or lie under a project content
 * root. The filtered set is cached per project and recomputed when a per-project tracker is
 * bumped, the VFS structure changes, or the roots change. When the stubs path changes,
 * applyNewStubsPath closes editors on the old stubs and moves the Git mapping from the old path to
 * the new one.
 */
package com.jetbrains.php.config.library;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleTypeWithWebFeatures;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SyntheticLibrary;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDirectoryMapping;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.pom.NavigatableWithText;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.vcsUtil.VcsUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.PhpRuntimeConfiguration;
import com.jetbrains.php.ui.PhpUiUtil;

import icons.PhpIcons;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpRuntimeLibraryRootsProvider extends AdditionalLibraryRootsProvider {
  private static final Logger LOG = Logger.getInstance(PhpRuntimeLibraryRootsProvider.class);
  private static final String GIT_VCS_NAME = "Git";
  /**
   * Stored in the project's user data, created lazily by getLibraryRoots and incremented by
   * invalidateCache; every cached value built through createCacheResult depends on it.
   */
  private static final Key<SimpleModificationTracker> TRACKER = Key.create("phpRuntimeLibraryRoots");

  /**
   * A module whose name is missing from the extensions map counts as enabled, because getOrDefault
   * returns true; only an explicit false removes it. Modules under any content root are also
   * dropped, so directories already in the project are not offered again as library roots.
   */
  @NotNull
  private static Set<VirtualFile> getLibraryRootsInternal(@NotNull Project project) {
    Map<String, Boolean> extensions = PhpRuntimeConfiguration.getInstance(project).getExtensions();
    Set<VirtualFile> contentRoots = ContainerUtil.newHashSet(ProjectRootManager.getInstance(project).getContentRoots());
    return StreamEx
      .of(getLibraryRootsBeforeFiltering(project))
      .peek(extension -> LOG.trace("Extension '" + extension.getName() + "' " +
                                   (extensions.getOrDefault(extension.getName(), true) ? "added" : "ignored")))
      .filter(extension -> extensions.getOrDefault(extension.getName(), true))
      .filter(extension -> !VfsUtilCore.isUnder(extension, contentRoots))
      .toSet();
  }

  /**
   * The ".ignore" marker is applied here, but the runtime configuration and content-root filters
   * are not, so callers see every module that could be toggled.
   */
  @NotNull
  public static Set<VirtualFile> getLibraryRootsBeforeFiltering(@NotNull Project project) {
    LOG.trace("Collecting PHP Runtime modules...");
    // Modules with the same name from later providers replace earlier ones
    Map<String, VirtualFile> modules = StreamEx
      .of(PhpLibraryRoot.EP_NAME.getExtensionList())
      .map(PhpLibraryRoot::getProvider)
      .peek(provider -> LOG.trace("Provider '" + provider.getClass() + "' from '" + PathUtil.getJarPathForClass(provider.getClass()) + "'"))
      .filter(PhpLibraryRootProvider::isRuntime)
      .flatMap(provider -> provider.getLibraryRoots(project))
      .map(VirtualFile::getChildren)
      .flatMap(Arrays::stream)
      .filter(VirtualFile::isDirectory)
      .remove(module -> module.getName().startsWith("."))
      .peek(module -> LOG.trace(
        "Module '" + module.getName() + "' " + (module.findChild(".ignore") == null ? "added" : "ignored")))
      .collect(Collectors.toMap(VirtualFile::getName, Function.identity(), (curr, next) -> next));
    // The ".ignore" check runs after merging by name, so a later module can hide an earlier one.
    // If provider A has curl with no marker and provider B has curl with ".ignore", the map keeps
    // B's curl and this filter removes it, leaving no curl at all.
    return modules.values().stream().filter(root -> root.findChild(".ignore") == null).collect(Collectors.toSet());
  }

  @Override
  @NotNull
  public Collection<SyntheticLibrary> getAdditionalProjectLibraries(@NotNull Project project) {
    // In unit-test mode the library is only offered when at least one module has web features.
    if (ApplicationManager.getApplication().isUnitTestMode() && !hasWebModules(project)) {
      return Collections.emptyList();
    }
    Set<VirtualFile> stubsRoots = getLibraryRoots(project);
    // An empty root set yields no library rather than an empty one.
    return stubsRoots.isEmpty() ? Collections.emptyList() : Collections.singletonList(new PhpRuntimeSyntheticLibrary(project, stubsRoots));
  }

  private static boolean hasWebModules(@NotNull Project project) {
    return ContainerUtil.or(ModuleManager.getInstance(project).getModules(), ModuleTypeWithWebFeatures::isAvailable);
  }

  @NotNull
  public static Set<VirtualFile> getLibraryRoots(@NotNull Project project) {
    // The tracker must exist before the cached value is built, because createCacheResult reads it
    // from the project as a dependency.
    if (!TRACKER.isIn(project)) {
      TRACKER.set(project, new SimpleModificationTracker());
    }
    return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      Set<VirtualFile> roots = getLibraryRootsInternal(project);
      // The root files themselves are passed as extra dependencies, along with the tracker and VFS
      // structure changes.
      return createCacheResult(roots, project, roots.toArray());
    });
  }

  /**
   * Public so that other caches can share the same invalidation as the library roots. It reads the
   * tracker directly, so getLibraryRoots must have run for this project first. The value may be
   * null.
   */
  @NotNull
  public static <T> CachedValueProvider.Result<T> createCacheResult(@Nullable T value,
                                                                   @NotNull Project project,
                                                                   Object... deps) {
    return CachedValueProvider.Result.create(value, TRACKER.get(project), VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS, deps);
  }

  @Nullable
  @Deprecated
  public static VirtualFile findFile(@NotNull String name, @NotNull Project project) {
    // Roots come from a hash-based set, so when several roots have a child with this name, which
    // one is returned is not fixed.
    return getLibraryRoots(project).stream().map(root -> root.findChild(name)).filter(Objects::nonNull).findAny().orElse(null);
  }

  public static void fireRootsChanged(@NotNull Project project) {
    // invalidateCache runs inside makeRootsChange, so the tracker is bumped as part of the roots
    // change, in a write action.
    ApplicationManager.getApplication().runWriteAction(
      () -> ProjectRootManagerEx.getInstanceEx(project).makeRootsChange(() -> invalidateCache(project), false, true)
    );
  }

  private static void invalidateCache(@NotNull Project project) {
    LOG.trace("Cache invalidated");
    // The tracker is null if getLibraryRoots was never called for this project; in that case
    // nothing is cached and nothing needs bumping.
    SimpleModificationTracker tracker = TRACKER.get(project);
    if (tracker != null) {
      tracker.incModificationCount();
    }
  }

  public static void applyNewStubsPath(@NotNull String previousDefaultStubsPath,
                                       @NotNull String newDefaultStubsPath,
                                       @NotNull Project project) {
    // The order matters: closing editors reads the currently cached roots, which still point at
    // the old stubs because nothing here invalidates the cache.
    closePreviousStubFiles(project);
    updateGitMappings(previousDefaultStubsPath, newDefaultStubsPath, project);
  }

  private static void closePreviousStubFiles(@NotNull Project project) {
    Set<VirtualFile> roots = getLibraryRoots(project);
    if (!roots.isEmpty()) {
      FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
      if (fileEditorManager != null) {
        // Only editors of this project that are EditorEx instances with a backing file are
        // considered; files under any current root are closed.
        StreamEx
          .of(EditorFactory.getInstance().getAllEditors())
          .filter(editor -> editor.getProject() == project)
          .select(EditorEx.class)
          .map(EditorEx::getVirtualFile)
          .nonNull()
          .filter(file -> VfsUtilCore.isUnder(file, roots))
          .forEach(fileEditorManager::closeFile);
      }
    }
  }

  private static void updateGitMappings(@NotNull String previousDefaultStubsPath,
                                        @NotNull String newDefaultStubsPath,
                                        @NotNull Project project) {
    ProjectLevelVcsManager manager = ProjectLevelVcsManager.getInstance(project);
    List<VcsDirectoryMapping> mappings = manager.getDirectoryMappings();

    // Only a Git mapping for exactly the old path is removed; other VCS mappings on that directory
    // stay. With old "/a/stubs" and new "/b/stubs" holding a ".git" directory, the Git entry moves
    // from /a/stubs to /b/stubs.
    if (!previousDefaultStubsPath.isEmpty()) {
      mappings =
        ContainerUtil.filter(mappings,
                             mapping -> !mapping.getVcs().equals(GIT_VCS_NAME) || !mapping.getDirectory().equals(previousDefaultStubsPath));
    }

    if (!newDefaultStubsPath.isEmpty()) {
      // The lookup refreshes the VFS, so a freshly created stubs directory is found.
      VirtualFile virtualFile = VfsUtil.findFileByIoFile(new File(newDefaultStubsPath), true);
      if (virtualFile != null) {
        VirtualFile gitRoot = virtualFile.findChild(".git");
        // A new path without a ".git" directory gets no mapping, although the old mapping was
        // still removed above.
        if (gitRoot != null && gitRoot.isDirectory()) {
          mappings = VcsUtil.addMapping(mappings, newDefaultStubsPath, GIT_VCS_NAME);
        }
      }
    }

    // When both paths are empty, the VCS manager is left untouched.
    if (!previousDefaultStubsPath.isEmpty() || !newDefaultStubsPath.isEmpty()) {
      manager.setDirectoryMappings(mappings);
    }
  }

  /**
   * Shown in the project view under the PHP runtime name and icon; navigating from it opens the
   * PHP settings rather than a file.
   */
  private static final class PhpRuntimeSyntheticLibrary extends SyntheticLibrary implements ItemPresentation, NavigatableWithText {
    private final Project myProject;
    private final Set<VirtualFile> myLibraryRoots;

    private PhpRuntimeSyntheticLibrary(@NotNull Project project, @NotNull Set<VirtualFile> libraryRoots) {
      myProject = project;
      myLibraryRoots = libraryRoots;
    }

    @NotNull
    @Override
    public Collection<VirtualFile> getSourceRoots() {
      // Returns the same set object it was built with.
      return myLibraryRoots;
    }

    @Override
    public String getPresentableText() {
      return PhpBundle.message("PhpProjectConfigurable.php.runtime");
    }

    @Override
    public Icon getIcon(boolean unused) {
      return PhpIcons.PhpRuntime;
    }

    @Override
    public boolean canNavigate() {
      return true;
    }

    @Override
    public boolean canNavigateToSource() {
      // Navigation opens a settings dialog, not a source file, so source navigation is declined
      // while canNavigate stays true.
      return false;
    }

    @Override
    public void navigate(boolean requestFocus) {
      PhpProjectConfigurable configurable = new PhpProjectConfigurable(myProject);
      configurable.openPhpRuntimeTab(false);
      PhpUiUtil.editConfigurable(myProject, configurable);
    }

    @Override
    public String getNavigateActionText(boolean focusEditor) {
      return PhpBundle.message("action.configure.php.runtime.text");
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      PhpRuntimeSyntheticLibrary library = (PhpRuntimeSyntheticLibrary)o;

      // Equality uses only the root set, so two libraries built over equal roots compare equal
      // whatever project they came from; hashCode matches this.
      if (!myLibraryRoots.equals(library.myLibraryRoots)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myLibraryRoots.hashCode();
    }
  }
}
