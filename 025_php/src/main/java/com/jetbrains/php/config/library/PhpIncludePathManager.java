/*
 * Supplies the base manager's roots from the user's include paths plus the roots of every
 * non-runtime PhpLibraryRoot provider, and persists the include paths in php.xml. Paths are kept
 * in system-independent form and merged with the include path list in the workspace configuration,
 * which is written back after each merge. setIncludePath updates both stores and, when the set of
 * paths changes, runs a synchronous update and fires the event once indexing ends. A startup
 * activity calls projectOpened, which also removes module libraries named PHP and PHP Runtime.
 */
package com.jetbrains.php.config.library;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.XCollection;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.PhpProjectWorkspaceConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PhpIncludePathManager", storages = @Storage("php.xml"))
public final class PhpIncludePathManager extends PhpAdditionalLibraryManager implements PersistentStateComponent<PhpIncludePathManager.State> {
  private static final Logger LOG = Logger.getInstance(PhpIncludePathManager.class);

  public static final String PHP_LIBRARY_NAME = "PHP";
  /**
   * Separate from the base class's private timestamp; it starts at construction, so an include
   * path change within 10 seconds of creation is already logged as frequent.
   */
  private long myLastRootsChangeTimestampMillis = System.currentTimeMillis();
  @NotNull private List<String> myIncludePaths = new SmartList<>();

  private volatile boolean myMuted; // set by tests to suppress library updates

  public static PhpIncludePathManager getInstance(@NotNull final Project project) {
    return project.getService(PhpIncludePathManager.class);
  }

  public PhpIncludePathManager(@NotNull final Project project) {
    super(project, LOG);
  }

  @Override
  public void projectOpened() {
    super.projectOpened();

    // Module libraries with these two names are removed from every module when the project opens.
    deleteOldStyleLibrary(myProject, PHP_LIBRARY_NAME);
    deleteOldStyleLibrary(myProject, "PHP Runtime");
  }

  @Override
  @NotNull
  protected Collection<VirtualFile> collectRoots() {
    // Synchronized because provider roots are added from inside the smart-mode read action
    // callback below.
    final Collection<VirtualFile> result = Collections.synchronizedList(new ArrayList<>());
    if (myProject.isDisposed()) {
      return result;
    }

    // Relative paths are resolved against this guessed directory; when it is null they are
    // skipped.
    final VirtualFile baseDir = ProjectUtil.guessProjectDir(myProject);

    for (final String path : getIncludePath()) {
      VirtualFile includeRoot = null;
      // Absolute paths are refreshed in the VFS so newly created directories are found; for
      // example "vendor/lib" with base /p resolves to /p/vendor/lib, and paths that do not resolve
      // are dropped.
      if (FileUtil.isAbsolute(path)) {
        includeRoot = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
      } else if (baseDir != null) {
        includeRoot = baseDir.findFileByRelativePath(path);
      }
      if (includeRoot != null) {
        result.add(includeRoot);
      }
    }

    // Waits for smart mode; runtime providers are filtered out, and every remaining provider's
    // roots are added.
    DumbService.getInstance(myProject).runReadActionInSmartMode(() -> {
      if (myProject.isDisposed()) {
        return;
      }

      PhpLibraryRoot.EP_NAME.extensions()
        .map(PhpLibraryRoot::getProvider)
        .filter(p -> !p.isRuntime())
        .flatMap(p -> p.getLibraryRoots(myProject))
        .forEach(result::add);
    });

    return result;
  }

  @NotNull
  public List<String> getIncludePath() {
    // Workspace paths are merged in before reading, and a copy is returned so callers cannot alter
    // the stored list.
    ensureOldPathsSynchronized(null);

    return new ArrayList<>(myIncludePaths);
  }

  public void setIncludePath(@NotNull final List<String> includePath) {
    // Old and new paths are compared as sets, so a pure reordering such as [a, b] to [b, a]
    // returns early with no event, although the new order is still stored.
    final Set<String> initialIncludePaths = new HashSet<>(myIncludePaths);
    final SmartList<String> addedOldPaths = new SmartList<>();
    // Workspace paths missing from the current list are collected here so they are appended after
    // the replacement and not lost.
    ensureOldPathsSynchronized(addedOldPaths);

    myIncludePaths = new ArrayList<>(prepareAsIncludePaths(includePath));
    myIncludePaths.addAll(addedOldPaths);

    final Set<String> newIncludePaths = new HashSet<>(myIncludePaths);
    if (newIncludePaths.equals(initialIncludePaths)) {
      // nothing changed, no event is sent
      return;
    }

    final PhpProjectWorkspaceConfiguration.State configuration = PhpProjectConfigurationFacade.getInstance(myProject).getProjectConfiguration();

    configuration.setIncludePath(myIncludePaths);

    final long timestamp = System.currentTimeMillis();
    final long delta = timestamp - myLastRootsChangeTimestampMillis;
    // A repeat within 10 seconds only logs a warning unless muted; the update still proceeds.
    if (delta < 10 * 1000 && !myMuted) {
      final StringBuilder sb =
        new StringBuilder("Frequent include path update. Delta ").append(delta).append(", old path: ").append(initialIncludePaths).append(
          "\nnew path: ").append(myIncludePaths);
      LOG.warn(sb.toString());
    }
    myLastRootsChangeTimestampMillis = timestamp;

    // The default project gets no library update.
    if (!myProject.isDefault()) {
      DumbService.getInstance(myProject).runWhenSmart(() -> {
        // Sets the headless-synchronous flag only while updating and firing, then restores it; the
        // finally block resets it even if either throws.
        myWorkSynchronouslyInHeadlessEnvironment = true;
        try {
          updateProjectLibrary(null);
          PhpAdditionalLibraryManager.fireLibraryChanged(myProject);
        } finally {
          myWorkSynchronouslyInHeadlessEnvironment = false;
        }
      });
    }
  }

  public void setMutedForTest(final boolean value) {
    myMuted = value;
  }

  @Override
  protected void updateProjectLibrary(@Nullable final AtomicBoolean changed) {
    // While muted, neither updates nor modifications touch the roots.
    if (myMuted) {
      return;
    }
    super.updateProjectLibrary(changed);
  }

  @Override
  protected void modifyLibraries(@Nullable VirtualFile fileToAdd, boolean removeInvalidFiles) {
    if (myMuted) {
      return;
    }
    super.modifyLibraries(fileToAdd, removeInvalidFiles);
  }

  @NotNull
  @Override
  public State getState() {
    final State state = new State();
    // The state holds the live list rather than a copy.
    state.setSerializedIncludePath(myIncludePaths);
    return state;
  }

  @NotNull
  private static List<String> prepareAsIncludePaths(final List<String> includePaths) {
    // Converts separators to '/', so "C:\lib" becomes "C:/lib", which keeps contains and set
    // comparisons consistent.
    return ContainerUtil.map(includePaths, path -> FileUtil.toSystemIndependentName(path));
  }

  @Override
  public void loadState(@NotNull final State state) {
    // After loading, workspace paths absent from php.xml are appended.
    myIncludePaths = new ArrayList<>(prepareAsIncludePaths(state.getSerializedIncludePath()));
    ensureOldPathsSynchronized(null);
  }

  /**
   * Appends each workspace path not already present, keeping its order, records the appended ones
   * in addedOldPaths when given, and then writes the merged list back to the configuration.
   */
  private void ensureOldPathsSynchronized(@Nullable List<String> addedOldPaths) {
    final PhpProjectWorkspaceConfiguration.State configuration = PhpProjectConfigurationFacade.getInstance(myProject).getProjectConfiguration();
    final List<String> oldIncludePath = prepareAsIncludePaths(configuration.getIncludePath());

    for (String path : oldIncludePath) {
      if (!myIncludePaths.contains(path)) {
        myIncludePaths.add(path);
        if (addedOldPaths != null) {
          addedOldPaths.add(path);
        }
      }
    }

    configuration.setIncludePath(myIncludePaths);
  }

  /**
   * A file counts as in the project when it is in content or under any include root; the root
   * itself also matches, since the ancestor check is not strict.
   */
  public static boolean isInProject(@NotNull VirtualFile file, @NotNull ProjectFileIndex projectFileIndex, @NotNull List<VirtualFile> includeRoots) {
    if (projectFileIndex.isInContent(file)) {
      return true;
    } else {
      for (VirtualFile includeRoot : includeRoots) {
        if (VfsUtilCore.isAncestor(includeRoot, file, false)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Dumb-aware, so it runs without waiting for indexing to finish.
   */
  static final class IncludePathStartupActivity implements StartupActivity.DumbAware  {
    @Override
    public void runActivity(@NotNull Project project) {
      PhpIncludePathManager.getInstance(project).projectOpened();
    }
  }

  static public final class State {
    private List<String> myIncludePath = new ArrayList<>();

    /**
     * Serialized as an include_path element containing one path element per entry.
     */
    @XCollection(propertyElementName = "include_path", elementName = "path")
    public List<String> getSerializedIncludePath() {
      return myIncludePath;
    }

    public void setSerializedIncludePath(@NotNull final List<String> includePaths) {
      myIncludePath = includePaths;
    }
  }
}
