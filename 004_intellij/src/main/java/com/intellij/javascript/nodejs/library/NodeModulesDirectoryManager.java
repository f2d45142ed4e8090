/*
 * Tracks which node_modules directories of a project are treated as JavaScript libraries, persists
 * that set across sessions, and keeps it in step with file system and project root changes. File
 * events pass through the async listener, which sends created, deleted, renamed, moved, copied and
 * edited node_modules directories and package.json files to the handler methods. Those handlers
 * update the handled set, forward package.json notifications to the file manager, the update
 * notifier and registered listeners, then reset the cached snapshot and schedule a library commit.
 * Adding directories first filters them against content roots, then builds a fresh snapshot off
 * the UI thread, then associates each library with the directory's parent in a write action. A
 * merged root-change pass drops directories that are no longer eligible.
 */
package com.intellij.javascript.nodejs.library;

import com.google.common.collect.ImmutableSet;
import com.intellij.ProjectTopics;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.javascript.nodejs.packageJson.notification.PackageJsonUpdateNotifier;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Alarm;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persisted state is just the sorted list of handled node_modules paths, written by getState and
 * read back by loadState.
 */
@State(name = "NodeModulesDirectoryManager", storages = @Storage("$CACHE_FILE$"))
public final class NodeModulesDirectoryManager implements PersistentStateComponent<Element>, Disposable {
  private static final Logger LOG = Logger.getInstance(NodeModulesDirectoryManager.class);

  private static final String HANDLED_PATH = "handled-path";

  private final Project myProject;

  /**
   * Concurrent set of node_modules directories accepted as libraries; its add() result is the
   * "first time seen" test in tryAddLibrariesOnBackgroundThread, so a directory requested twice is
   * processed once.
   */
  private final Set<VirtualFile> myHandledNodeModulesDirs;
  /**
   * Options recorded when a directory is first added; rootsChanged reads them so directories
   * allowed outside content roots are kept.
   */
  private final Map<VirtualFile, Options> myNodeModulesDirsToOptions;

  /**
   * Exclude roots of every module, recomputed after ProjectRootManager reports a change because it
   * is the dependency given to Result.create.
   */
  private final CachedValue<Set<VirtualFile>> myProjectModelExcludedDirsCache;

  private final CachedValue<Set<VirtualFile>> myContentRootsCachedValue;

  /**
   * Null means no snapshot yet; getOrCreateSnapshot builds one lazily, and resetSnapshot puts null
   * back whenever the handled set changes.
   */
  private final AtomicReference<NodeModulesLibrariesSnapshot> mySnapshotRef;

  /**
   * Filled by setProvidedPackageJsonRoots; only package.json files with an entry here make a
   * removal drop their node_modules library or a content change compare dependencies.
   */
  private final Map<VirtualFile, PackageJsonData> myDataByPackageJsonMap;
  private final ProjectFileIndex myFileIndex;

  private final RecursionGuard<NodeModulesDirectoryManager> myRecursionGuard;
  private final PackageJsonUpdateNotifier myPackageJsonUpdateNotifier;
  private final PackageJsonFileManager myPackageJsonFileManager;
  /**
   * Non-null only while the write-action task of tryAddLibrariesOnBackgroundThread runs; in unit
   * test mode, tasks submitted meanwhile are queued here and run at the end of that task. Guarded
   * by myTestQueueLock.
   */
  private List<Runnable> myTestQueue;
  private final Object myTestQueueLock = new Object();

  private final List<NodeModulesPackageJsonListener> myNodeModulesPackageJsonListeners =
    ContainerUtil.createLockFreeCopyOnWriteList();
  /**
   * Bumped on every node_modules package.json notification by the listener added in the
   * constructor, so values cached against it are recomputed.
   */
  private final SimpleModificationTracker myNodeModulesDirChangeTracker = new SimpleModificationTracker();

  /**
   * Set on first use by getLibraryManager.
   */
  private JSLibraryManager myLibraryManager;
  private final NodeModulesDirectoryChecker myDirectoryChecker = new NodeModulesDirectoryChecker();

  public NodeModulesDirectoryManager(@NotNull Project project) {
    myHandledNodeModulesDirs = ContainerUtil.newConcurrentSet();
    myNodeModulesDirsToOptions = new ConcurrentHashMap<>();

    mySnapshotRef = new AtomicReference<>();

    myDataByPackageJsonMap = new ConcurrentHashMap<>();
    myRecursionGuard = RecursionManager.createGuard(getClass().getName());
    myProject = project;
    myFileIndex = ProjectFileIndex.getInstance(project);
    myPackageJsonFileManager = PackageJsonFileManager.getInstance(project);
    myPackageJsonUpdateNotifier = PackageJsonUpdateNotifier.getInstance(project);

    myProjectModelExcludedDirsCache = createProjectModelExcludedDirsCache(project);
    myContentRootsCachedValue = createContentRootsCachedValue(project);

    // The default project gets no subscriptions, so only real projects react to root and file
    // events.
    if (!myProject.isDefault()) {
      // Bursts of root-change events are merged into one rootsChanged call on a pooled thread
      // after a 100 ms delay.
      NodeModulesRequestMerger rootsChangedMerger =
        new NodeModulesRequestMerger(this, Alarm.ThreadToUse.POOLED_THREAD, 100, this::rootsChanged);
      // The connection is bound to this manager, so it ends when the manager is disposed.
      myProject.getMessageBus().connect(this).subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
        @Override
        public void rootsChanged(@NotNull ModuleRootEvent event) {
          rootsChangedMerger.request();
        }
      });

      VirtualFileManager.getInstance().addAsyncFileListener(new MyFileListener(), this);

      // Registered with a null disposable, so it stays for the manager's whole life.
      addNodeModulesPackageJsonListener((pkgName, file, modType) -> {
        myNodeModulesDirChangeTracker.incModificationCount();
      }, null);
    }
  }

  @SuppressWarnings("UnstableApiUsage")
  @NotNull
  private static CachedValue<Set<VirtualFile>> createProjectModelExcludedDirsCache(@NotNull Project project) {
    // The trackValue flag is false; a disposed project yields an empty set instead of touching
    // module roots.
    return CachedValuesManager.getManager(project)
      .createCachedValue(() -> {
                           Set<VirtualFile> excluded = ReadAction.compute(() -> {
                             if (project.isDisposed()) return Collections.emptySet();

                             Set<VirtualFile> dirs = new HashSet<>();
                             for (Module module : ModuleManager.getInstance(project).getModules()) {
                               ContainerUtil.addAll(dirs, ModuleRootManager.getInstance(module).getExcludeRoots());
                             }
                             return dirs;
                           });
                           return CachedValueProvider.Result.create(excluded, ProjectRootManager.getInstance(project));
                         },
                         false);
  }

  private static @NotNull CachedValue<Set<VirtualFile>> createContentRootsCachedValue(@NotNull Project project) {
    return CachedValuesManager.getManager(project)
      .createCachedValue(() -> {
                           // Same shape as the exclude-roots cache: read under a read action,
                           // empty for a disposed project, dropped on any project root change.
                           Set<VirtualFile> excluded = ReadAction.compute(() -> {
                             if (project.isDisposed()) return Collections.emptySet();

                             // TODO: Do we want to optimize & account for overlapping?
                             return ImmutableSet.copyOf(ProjectRootManager.getInstance(project).getContentRoots());
                           });
                           return CachedValueProvider.Result.create(excluded, ProjectRootManager.getInstance(project));
                         },
                         false);
  }

  /**
   * Runs on a pooled thread after merged root changes and removes handled directories that are no
   * longer eligible. Checks go in order: invalid, then enabled-outside-content-roots (which skips
   * every later check), then no content root, then the directory is itself a content root, then
   * parent excluded or directory in module exclude roots. Example: with app excluded,
   * app/node_modules is removed as "under excluded roots".
   */
  protected void rootsChanged() {
    myPackageJsonFileManager.rootsChanged();

    ReadAction.run(() -> {
      if (myProject.isDisposed()) {
        return;
      }

      Set<VirtualFile> excluded = myProjectModelExcludedDirsCache.getValue();
      // Removals are collected first and applied after the scan, each logged with its reason.
      List<Pair<VirtualFile, String>> toRemove = new SmartList<>();
      for (VirtualFile dir : myHandledNodeModulesDirs) {
        if (!dir.isValid()) {
          toRemove.add(Pair.create(dir, "invalid directory"));
          continue;
        }
        VirtualFile contentRoot = JSLibraryUtil.getContentRootForFile(myFileIndex, dir);
        Options options = myNodeModulesDirsToOptions.get(dir);
        if (options != null && options.isEnabledOutsideOfContentRoots()) {
          continue;
        }
        if (contentRoot == null) {
          toRemove.add(Pair.create(dir, "out of content roots"));
          continue;
        }
        if (dir.equals(contentRoot)) {
          toRemove.add(Pair.create(dir, "no library if node_modules is a content root"));
          continue;
        }

        VirtualFile parent = dir.getParent();
        if ((parent != null && myFileIndex.isExcluded(parent))
            || excluded.contains(dir)) {
          toRemove.add(Pair.create(dir, "under excluded roots"));
        }
      }

      if (!toRemove.isEmpty()) {
        for (Pair<VirtualFile, String> info : toRemove) {
          myHandledNodeModulesDirs.remove(info.first);
          LOG.info("Removed " + info.first.getPath() + ": " + info.second);
        }

        // The snapshot is reset before the commit is scheduled so the next commit sees the smaller
        // set; in unit test mode the request is posted to the UI thread and skipped once the
        // project is disposed.
        resetSnapshot();
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          ApplicationManager.getApplication().invokeLater(() -> requestLibrariesUpdate(), myProject.getDisposed());
        }
        else {
          requestLibrariesUpdate();
        }
      }
    });
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull NodeModulesDirectoryChecker getChecker() {
    return myDirectoryChecker;
  }

  public @NotNull ModificationTracker getNodeModulesDirChangeTracker() {
    return myNodeModulesDirChangeTracker;
  }

  /**
   * returns `null` if recursion was prevented or `result` otherwise.
   */
  @Nullable
  public <T> T computeFileIndexExtensionPreventingRecursion(@NotNull Computable<T> computation) {
    // The guard is keyed on this manager, so a nested call for the same manager gets null instead
    // of re-entering; every null result is logged as an error.
    T result = myRecursionGuard.doPreventingRecursion(this, false, computation);
    if (result == null) {
      LOG.error(new Throwable("Recursion prevented when computing FileIndex extension"));
    }
    return result;
  }

  public static @NotNull NodeModulesDirectoryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeModulesDirectoryManager.class);
  }

  @Override
  public @NotNull Element getState() {
    // The element name is only a container; paths are sorted so the stored output stays stable
    // across saves.
    Element root = new Element("x");
    List<String> paths = new ArrayList<>();
    for (VirtualFile file : myHandledNodeModulesDirs) {
      if (file.isValid()) {
        paths.add(file.getPath());
      }
    }
    Collections.sort(paths);
    JDOMExternalizerUtil.addChildrenWithValueAttribute(root, HANDLED_PATH, paths);

    return root;
  }

  @Override
  public void loadState(@NotNull Element state) {
    List<String> paths = JDOMExternalizerUtil.getChildrenValueAttributes(state, HANDLED_PATH);
    // Copied because removeNestedNodeModulesPaths sorts and removes in place.
    paths = new ArrayList<>(paths);

    removeNestedNodeModulesPaths(paths);
    myHandledNodeModulesDirs.clear();
    for (String path : paths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);

      // Paths that no longer resolve, are invalid, or are not directories named node_modules are
      // dropped; no Options are restored, so reloaded directories have no entry in
      // myNodeModulesDirsToOptions.
      if (file != null && file.isValid() && isNodeModulesDir(file)) {
        myHandledNodeModulesDirs.add(file);
      }
    }
  }

  /**
   * With a non-null disposable, the listener is removed when that disposable is disposed; with
   * null it stays until removed explicitly.
   */
  public void addNodeModulesPackageJsonListener(@NotNull NodeModulesPackageJsonListener listener,
                                                @Nullable Disposable disposable) {
    myNodeModulesPackageJsonListeners.add(listener);
    if (disposable != null) {
      Disposer.register(disposable, new Disposable() {
        @Override
        public void dispose() {
          removeNodeModulesPackageJsonListener(listener);
        }
      });
    }
  }

  public void removeNodeModulesPackageJsonListener(@NotNull NodeModulesPackageJsonListener listener) {
    myNodeModulesPackageJsonListeners.remove(listener);
  }

  /**
   * Removes paths of node_modules directories nested in other paths, if any.
   * E.g. in case when [app/node_modules, app/node_modules/my-lib/node_modules, foo] paths are passed, the second one
   * will be removed, and the result will be [app/node_modules, foo].
   *
   * @param paths paths of node_modules directories
   */
  private static void removeNestedNodeModulesPaths(@NotNull List<String> paths) {
    // Sorting puts each path before its descendants. prevPath gets a trailing slash so a sibling
    // such as app/node_modules2 does not match app/node_modules. Example: after sorting
    // [app/node_modules, app/node_modules/my-lib/node_modules, foo], prevPath becomes
    // "app/node_modules/", the second path starts with it and is removed, and foo sets prevPath to
    // "foo/".
    Collections.sort(paths);
    String prevPath = null;

    Iterator<String> i = paths.iterator();
    while (i.hasNext()) {
      String path = i.next();

      if ((prevPath != null) && path.startsWith(prevPath)) {
        LOG.warn("Removing descendant " + path);
        i.remove();
      }
      else {
        prevPath = StringUtil.trimEnd(path, "/") + "/";
      }
    }
  }

  public @NotNull List<NodeModulesLibraryDirectory> getNodeModulesDirectories() {
    // Directories whose file became invalid after the snapshot was built are filtered out.
    return ContainerUtil.filter(getOrCreateSnapshot().getLibraryDirs(), d -> d.getNodeModulesDir().isValid());
  }

  public boolean isNodeModulesLibraryDirWithMappings(@NotNull VirtualFile nodeModulesDir) {
    // todo: optimize NodeModulesLibrariesSnapshot#isLibraryDirectory
    NodeModulesLibraryDirectory dir = getOrCreateSnapshot().findLibraryDir(nodeModulesDir);
    // True only for a directory found in the snapshot, not marked as application source code, and
    // with at least one mapping under its library name.
    return dir != null && !dir.isForApplicationSourceCode() && isLibraryWithMappings(dir);
  }

  public boolean isLibraryWithMappings(@NotNull NodeModulesLibraryDirectory libraryDirectory) {
    JSLibraryMappings mappings = getLibraryMappings();
    return !mappings.getMappingsByLibraryName(libraryDirectory.getLibraryName()).isEmpty();
  }

  private @NotNull JSLibraryMappings getLibraryMappings() {
    return (JSLibraryMappings)getLibraryManager().getLibraryMappings();
  }

  @Contract("null -> false")
  public static boolean isNodeModulesDir(@Nullable VirtualFile dir) {
    // The name check is an exact, case-sensitive match with node_modules.
    return dir != null && dir.isDirectory() && isNodeModulesDirName(dir.getNameSequence());
  }

  private static boolean isNodeModulesDirName(@Nullable CharSequence fileName) {
    return fileName != null && StringUtil.equals("node_modules", fileName);
  }

  /**
   * @deprecated Not needed anymore.
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2021.2")
  public void onProjectOpened() {

  }

  /**
   * Climbs from the given directory through the ancestor node_modules directories found by
   * NodeModuleSearchUtil while each one still has a content root, and returns the outermost one
   * reached, or null if the given directory has none. Example: for /p/node_modules/a/node_modules
   * under content root /p, the result is /p/node_modules.
   */
  private @Nullable VirtualFile findTopLevelNodeModulesDirInsideContentRoots(@Nullable VirtualFile nodeModulesDir) {
    VirtualFile result = null;
    while (nodeModulesDir != null) {
      VirtualFile contentRoot = myFileIndex.getContentRootForFile(nodeModulesDir, false);
      if (contentRoot == null) {
        break;
      }
      result = nodeModulesDir;
      nodeModulesDir = NodeModuleSearchUtil.findAncestorNodeModulesDir(nodeModulesDir);
    }
    return result;
  }

  /**
   * Claims the new directories, rebuilds the snapshot with them, warms each library under a read
   * action, then hands a write-action task to the UI or write thread. That task associates each
   * library with its directory's parent and commits with a message such as "adding 2 libraries:
   * /p/a/node_modules,/p/b/node_modules".
   */
  private void tryAddLibrariesOnBackgroundThread(@NotNull List<VirtualFile> nodeModulesDirs, @NotNull Options options) {
    List<VirtualFile> dirsToProcess = new SmartList<>();
    for (VirtualFile nodeModulesDir : nodeModulesDirs) {
      // add returns false for directories already handled, so only new ones get options recorded
      // and are processed.
      if (myHandledNodeModulesDirs.add(nodeModulesDir)) {
        myNodeModulesDirsToOptions.put(nodeModulesDir, options);
        dirsToProcess.add(nodeModulesDir);
      }
    }
    if (dirsToProcess.isEmpty()) return;
    // Reset first so the snapshot built next includes the newly claimed directories.
    resetSnapshot();
    NodeModulesLibrariesSnapshot snapshot = getOrCreateSnapshot();
    final Application application = ApplicationManager.getApplication();
    for (VirtualFile dir : dirsToProcess) {
      NodeModulesLibraryDirectory libraryDir = snapshot.findLibraryDir(dir);
      if (libraryDir != null) {
        ReadAction.run(()->libraryDir.getLibrary()); // create root provider and roots cached value
      }
    }
    Runnable task = () -> WriteAction.run(() -> {
      if (myProject.isDisposed()) {
        return;
      }

      // From here until the end of this task, unit-test submissions are queued instead of run.
      synchronized (myTestQueueLock) {
        myTestQueue = new ArrayList<>();
      }

      JSLibraryManager libraryManager = getLibraryManager();
      libraryManager.commitChanges(false);
      for (VirtualFile nodeModulesDir : dirsToProcess) {
        String libraryName = snapshot.findLibraryName(nodeModulesDir);
        // Directories the snapshot gives no library name are logged and skipped; the others are
        // still committed.
        if (libraryName == null) {
          LOG.warn("No library name calculated for " + nodeModulesDir.getPath());
          continue;
        }

        // The mapping is the node_modules parent; a node_modules with no parent gives an empty
        // list, so nothing is associated but the log line still appears.
        List<VirtualFile> mappings = ContainerUtil.createMaybeSingletonList(nodeModulesDir.getParent());
        if (!mappings.isEmpty()) {
          if (libraryManager.getLibraryByName(libraryName) == null) {
            LOG.warn("Cannot find library by name " + libraryName + ", " + nodeModulesDir.getPath());
            continue;
          }

          for (VirtualFile mapping : mappings) {
            libraryManager.getLibraryMappings().associate(mapping, libraryName, true);
          }
        }
        LOG.info("Associate " + libraryName + " with " + mappings);
      }

      String addedNodeModulesPaths = StringUtil.join(ContainerUtil.map(dirsToProcess, d -> d.getPath()), ",");
      libraryManager.commitChanges(true, "adding " + dirsToProcess.size() +
                                         " " + StringUtil.pluralize("library", dirsToProcess.size()) +
                                         ": " + addedNodeModulesPaths);
      List<Runnable> runnables;
      // The queue is copied and cleared under the lock, and the queued tasks run outside it, still
      // inside this write action.
      synchronized (myTestQueueLock) {
        runnables = new ArrayList<>(myTestQueue);
        myTestQueue = null;
      }
      for (Runnable runnable : runnables) {
        runnable.run();
      }

    });
    // In unit test mode a task arriving while another task runs joins its queue. Otherwise it runs
    // directly on the UI thread, is only posted with invokeLater from a thread holding read
    // access, and is run with invokeAndWait from other threads.
    if (application.isUnitTestMode()) {
      boolean done = false;
      synchronized (myTestQueueLock) {
        if (myTestQueue != null) {
          myTestQueue.add(task);
          done = true;
        }
      }
      if (!done) {
        if (application.isDispatchThread()) {
          task.run();
        }
        else if (application.isReadAccessAllowed()) {
          application.invokeLater(task);
        }
        else {
          application.invokeAndWait(task);
        }
      }
    }
    else {
      // Outside tests the task is queued for the write thread with default modality and skipped if
      // the project is disposed.
      application.invokeLaterOnWriteThread(task, ModalityState.defaultModalityState(), myProject.getDisposed());
    }
  }

  /**
   * Several threads may build a snapshot at once; compareAndSet publishes only the first, and each
   * caller returns the published one. The loop repeats if resetSnapshot clears the reference
   * between the compareAndSet and the re-read.
   */
  private @NotNull NodeModulesLibrariesSnapshot getOrCreateSnapshot() {
    NodeModulesLibrariesSnapshot snapshot = mySnapshotRef.get();
    while (snapshot == null) {
      snapshot = new NodeModulesLibrariesSnapshot(this, myHandledNodeModulesDirs, myPackageJsonFileManager.getValidPackageJsonFiles());
      mySnapshotRef.compareAndSet(null, snapshot);
      snapshot = mySnapshotRef.get();
    }
    return snapshot;
  }

  public void setProvidedPackageJsonRoots(@NotNull VirtualFile packageJson,
                                          @NotNull PackageJsonData data) {
    // Registering data here makes later removal or dependency changes of this package.json affect
    // its node_modules library.
    myDataByPackageJsonMap.put(packageJson, data);
  }

  private void handleAddingPackageJson(@NotNull VirtualFile packageJson) {
    if (PackageJsonUtil.isPackageJsonFile(packageJson)) {
      // The second argument tells the file manager whether any node_modules directory is handled
      // yet.
      myPackageJsonFileManager.onPackageJsonAdded(packageJson, !myHandledNodeModulesDirs.isEmpty());
      myPackageJsonUpdateNotifier.onPackageJsonUpdated(packageJson, myFileIndex);
      handleNodeModulesPackageJsonChange(packageJson, NodeModulesPackageJsonListener.ChangeType.ADDED);
      // new package.json was created, let's check if a corresponding node_modules library is needed
      VirtualFile nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(packageJson);
      // The node_modules found for the new package.json goes through the same name and eligibility
      // checks as any added directory.
      if (nodeModulesDir != null && nodeModulesDir.isValid()) {
        handleAddingNodeModulesDir(nodeModulesDir);
      }
    }
  }

  private void handleRemovingPackageJson(@NotNull VirtualFile packageJson) {
    if (PackageJsonUtil.isPackageJsonFile(packageJson)) {
      doRemovePackageJson(packageJson, null);
    }
  }

  /**
   * The move handler passes the old parent because, after a move, looking from the file itself
   * would search the new location; with null the lookup starts from the package.json.
   */
  private void doRemovePackageJson(@NotNull VirtualFile packageJson, @Nullable VirtualFile packageJsonParent) {
    myPackageJsonFileManager.onPackageJsonRemoved(packageJson);
    handleNodeModulesPackageJsonChange(packageJson, NodeModulesPackageJsonListener.ChangeType.REMOVED);

    // package.json was removed => its node_modules library is removed too
    if (myDataByPackageJsonMap.remove(packageJson) != null) {
      VirtualFile nodeModulesDir = packageJsonParent != null ? NodeModuleUtil.findChildNodeModulesDir(packageJsonParent)
                                                             : NodeModuleUtil.findNodeModulesByPackageJson(packageJson);
      if (nodeModulesDir != null && nodeModulesDir.isValid()) {
        LOG.info("Removing node_modules library as " + packageJson.getPath() + " removed");
        // Only this directory leaves the handled set; its Options entry is left in place.
        myHandledNodeModulesDirs.remove(nodeModulesDir);
        resetSnapshot();
        requestLibrariesUpdate();
      }
    }
  }

  /**
   * Notifies the file manager, the update notifier and listeners, then lets an existing snapshot
   * update itself in place rather than be discarded. For a registered package.json, new data
   * replaces the stored data and a commit is scheduled only when the full dependency set differs;
   * an edit that leaves dependencies equal does nothing more.
   */
  private void handlePackageJsonContentChanged(@NotNull VirtualFile packageJson) {
    if (PackageJsonUtil.isPackageJsonFile(packageJson)) {
      if (myProject.isDisposed()) return;

      myPackageJsonFileManager.onPackageJsonContentChanged(packageJson);
      myPackageJsonUpdateNotifier.onPackageJsonUpdated(packageJson, myFileIndex);

      handleNodeModulesPackageJsonChange(packageJson, NodeModulesPackageJsonListener.ChangeType.CONTENT_CHANGED);

      NodeModulesLibrariesSnapshot snapshot = mySnapshotRef.get();
      if (snapshot != null) {
        snapshot.onPackageJsonFileChanged(packageJson);
      }

      // TODO: report precise changes for extra payload
      PackageJsonData oldData = myDataByPackageJsonMap.get(packageJson);
      if (oldData != null) {
        PackageJsonData newData = PackageJsonData.getOrCreate(packageJson);
        if (!newData.getAllDependencies().equals(oldData.getAllDependencies())) {
          LOG.info("Updating node_modules library as " + packageJson.getPath() + " changed");
          myDataByPackageJsonMap.put(packageJson, newData);
          requestLibrariesUpdate();
        }
      }
    }
  }

  /**
   * Listeners are called only when a package name can be inferred. Each listener's exception is
   * logged separately, so one failing listener does not stop the rest; ProcessCanceledException is
   * logged too, rather than propagated.
   */
  private void handleNodeModulesPackageJsonChange(VirtualFile packageJson, NodeModulesPackageJsonListener.ChangeType changeType) {
    final String packageName = NodeModuleUtil.inferNodeModulePackageName(packageJson);
    if (packageName != null) {
      for (NodeModulesPackageJsonListener listener : myNodeModulesPackageJsonListeners) {
        try {
          listener.onPackageJsonChanged(packageName, packageJson, changeType);
        }
        catch (ProcessCanceledException ex) {
          LOG.error("Listener " + listener +
                    " invoked code, which threw ProcessCanceledException." +
                    "Listeners should not invoke long running operations on notification thread.", ex);
        }
        catch (RuntimeException ex) {
          LOG.error("Listener " + listener + " failed to process notification: " + ex.getMessage(), ex);
        }
      }
    }
  }

  private void handleAddingNodeModulesDir(@NotNull VirtualFile file) {
    if (isNodeModulesDir(file) && !myProject.isDisposed()) {
      // Applies only to directories named node_modules in a live project; eligibility is checked
      // later in addNodeModulesDirs.
      addNodeModulesDir(file);
    }
  }

  public void addNodeModulesDir(@NotNull VirtualFile nodeModulesDir) {
    addNodeModulesDirs(List.of(nodeModulesDir));
  }

  public void addNodeModulesDirs(@NotNull List<VirtualFile> nodeModulesDirs) {
    addNodeModulesDirs(nodeModulesDirs, Options.DEFAULT);
  }

  /**
   * Directories failing canAddNodeModulesDir are dropped. When called on the UI thread outside
   * tests, the work moves to a pooled thread; otherwise it runs on the caller's thread.
   */
  public void addNodeModulesDirs(@NotNull List<VirtualFile> nodeModulesDirs, @NotNull Options options) {
    List<VirtualFile> filtered =
      ContainerUtil.filter(nodeModulesDirs, nodeModulesDir -> canAddNodeModulesDir(nodeModulesDir, options));

    if (!filtered.isEmpty()) {
      Application application = ApplicationManager.getApplication();
      if (!application.isUnitTestMode() && application.isDispatchThread()) {
        application.executeOnPooledThread(() -> {
          tryAddLibrariesOnBackgroundThread(filtered, options);
        });
      }
      else {
        tryAddLibrariesOnBackgroundThread(filtered, options);
      }
    }
  }

  /**
   * @see NodeModulesDirectoryManager#isUnderContentRoots(VirtualFile)
   */
  public boolean canAddNodeModulesDir(@NotNull VirtualFile nodeModulesDir) {
    return canAddNodeModulesDir(nodeModulesDir, Options.DEFAULT);
  }

  /**
   * Valid directories with enabled-outside-content-roots pass at once. Otherwise the directory
   * must be the outermost node_modules inside content roots, in content, not in a library, not
   * itself a content root, and not application source per the checker. Example: with content root
   * /p, /p/node_modules goes to the checker, while /p/node_modules/a/node_modules is rejected
   * because /p/node_modules is the top-level one.
   */
  public boolean canAddNodeModulesDir(@NotNull VirtualFile nodeModulesDir, @NotNull Options options) {
    if (!nodeModulesDir.isValid()) return false;
    if (options.isEnabledOutsideOfContentRoots()) return true;

    VirtualFile topLevelNodeModulesDir = findTopLevelNodeModulesDirInsideContentRoots(nodeModulesDir);
    if (topLevelNodeModulesDir != null &&
        nodeModulesDir.equals(topLevelNodeModulesDir) &&
        myFileIndex.isInContent(nodeModulesDir) &&
        !myFileIndex.isInLibrary(nodeModulesDir)) {
      VirtualFile contentRoot = myFileIndex.getContentRootForFile(nodeModulesDir, false);
      // allow node_modules lib if node_modules directory is not content root itself
      if (contentRoot != null && !topLevelNodeModulesDir.equals(contentRoot)) {
        return !myDirectoryChecker.isForApplicationSourceCode(nodeModulesDir);
      }
    }
    return false;
  }

  public boolean isAdded(@NotNull VirtualFile nodeModulesDir) {
    return myHandledNodeModulesDirs.contains(nodeModulesDir);
  }

  private void handleRemovingNodeModulesDir(@NotNull VirtualFile nodeModulesDir) {
    // remove returns false for directories that were never handled, so unrelated deletions do not
    // reset the snapshot.
    if (myHandledNodeModulesDirs.remove(nodeModulesDir)) {
      resetSnapshot();
      requestLibrariesUpdate();
    }
  }

  public void resetSnapshot() {
    mySnapshotRef.set(null);
  }

  public void requestLibrariesUpdate() {
    getLibraryManager().scheduleCommitChanges();
  }

  private @NotNull JSLibraryManager getLibraryManager() {
    JSLibraryManager libraryManager = myLibraryManager;
    if (libraryManager == null) {
      // Looked up under a read action and cached in the field for later calls.
      myLibraryManager = libraryManager = ReadAction.compute(() -> JSLibraryManager.getInstance(myProject));
    }
    return libraryManager;
  }

  /**
   * Returns true if the file is under one of the project content roots.
   *
   * @see NodeModulesDirectoryManager#canAddNodeModulesDir(VirtualFile)
   */
  public boolean isUnderContentRoots(@NotNull VirtualFile file) {
    // Uses the cached content roots, which are recomputed after root changes.
    return VfsUtilCore.isUnder(file, myContentRootsCachedValue.getValue());
  }

  @Override
  public void dispose() {
  }

  @Nullable
  private NodeModulesLibraryDirectory findUpNodeModules(@NotNull VirtualFile file) {
    // Returns null until a snapshot has been built, so events before then are not treated as
    // inside a library.
    NodeModulesLibrariesSnapshot snapshot = mySnapshotRef.get();
    return snapshot != null
           ? snapshot.findNodeModulesDirectoryByTopLevelDependentFile(file)
           : null;
  }

  /**
   * A directory created or deleted under a library's node_modules rebuilds the snapshot and
   * schedules a commit; a plain file only invalidates that library's roots.
   */
  private void onFileCreatedOrDeleted(@NotNull VirtualFile file) {
    NodeModulesLibraryDirectory nodeModulesDir = findUpNodeModules(file);
    if (nodeModulesDir != null) {
      if (file.isDirectory()) {
        resetSnapshot();
        requestLibrariesUpdate();
      }
      else {
        nodeModulesDir.invalidateRoots();
      }
    }
  }

  public static class Options {
    /**
     * The default does not allow directories outside content roots.
     */
    private static final Options DEFAULT = new Options(false);

    private final boolean myEnabledOutsideOfContentRoots;

    public Options(boolean enabledOutsideOfContentRoots) {
      myEnabledOutsideOfContentRoots = enabledOutsideOfContentRoots;
    }

    private boolean isEnabledOutsideOfContentRoots() {
      return myEnabledOutsideOfContentRoots;
    }
  }

  private class MyFileListener implements AsyncFileListener {
    @Override
    public @Nullable ChangeApplier prepareChange(@NotNull List<? extends VFileEvent> events) {
      List<VFileEvent> relevantEvents = ContainerUtil.filter(events, event -> isRelevantEvent(event));
      if (relevantEvents.isEmpty()) return null;

      return new ChangeApplier() {
        @Override
        public void afterVfsChange() {
          for (VFileEvent event : relevantEvents) {
            if (event instanceof VFileDeleteEvent) {
              fileDeleted((VFileDeleteEvent)event);
            }
            else if (event instanceof VFileContentChangeEvent) {
              fileContentChanged((VFileContentChangeEvent)event);
            }
            else if (event instanceof VFilePropertyChangeEvent) {
              // Only renames reach here, since isRelevantEvent rejects other property changes.
              filePropertyChanged((VFilePropertyChangeEvent)event);
            }
            else if (event instanceof VFileMoveEvent) {
              fileMoved((VFileMoveEvent)event);
            }
            else if (event instanceof VFileCreateEvent) {
              fileCreated((VFileCreateEvent)event);
            }
            else if (event instanceof VFileCopyEvent) {
              fileCopied((VFileCopyEvent)event);
            }
          }
        }
      };
    }

    /**
     * For create events the file does not exist yet, so the decision uses the child name and the
     * parent. Property changes count only for renames that change the name to or from node_modules
     * or package.json. Deleting a directory under a library's node_modules counts. For every
     * remaining case, the event's file must itself be a node_modules directory or a package.json
     * file.
     */
    private boolean isRelevantEvent(@NotNull VFileEvent event) {
      if (event instanceof VFileCreateEvent) {
        VFileCreateEvent e = (VFileCreateEvent)event;
        String fileName = e.getChildName();
        if (e.isDirectory()) {
          if (NodeModulesDirectoryManager.this.findUpNodeModules(e.getParent()) != null) {
            // cheap check
            return true;
          }

          return isNodeModulesDirName(fileName);
        }
        else {
          return PackageJsonUtil.isPackageJsonFileName(fileName);
        }
      }
      else if (event instanceof VFilePropertyChangeEvent) {
        VFilePropertyChangeEvent e = (VFilePropertyChangeEvent)event;

        String oldName = ObjectUtils.tryCast(e.getOldValue(), String.class);
        String newName = ObjectUtils.tryCast(e.getNewValue(), String.class);
        if (e.isRename() && !Objects.equals(oldName, newName)) {
          if (e.getFile().isDirectory()) {
            return isNodeModulesDirName(oldName)
                   || isNodeModulesDirName(newName);
          }
          else {
            return PackageJsonUtil.isPackageJsonFileName(oldName)
                   || PackageJsonUtil.isPackageJsonFileName(newName);
          }
        }
        return false;
      }
      else if (event instanceof VFileDeleteEvent) {
        VirtualFile file = ((VFileDeleteEvent)event).getFile();
        if (file.isDirectory() && NodeModulesDirectoryManager.this.findUpNodeModules(file) != null) {
          return true;
        }
      }
      VirtualFile file = event.getFile();
      return NodeModulesDirectoryManager.isNodeModulesDir(file)
             || PackageJsonUtil.isPackageJsonFile(file);
    }

    private void fileCreated(@NotNull VFileCreateEvent event) {
      VirtualFile file = event.getFile();
      // A create event may give no file; such an event is ignored.
      if (file == null) return;

      onFileCreatedOrDeleted(file);
      handleAddingPackageJson(file);
      handleAddingNodeModulesDir(file);
    }

    private void filePropertyChanged(@NotNull VFilePropertyChangeEvent event) {
      final VirtualFile file = event.getFile();

      // An old name of node_modules or package.json is handled as a removal; the file is then
      // checked again under its new name, and the add handlers ignore names that do not match.
      if ("node_modules".equals(event.getOldValue())) {
        handleRemovingNodeModulesDir(file);
      }

      if ("package.json".equals(event.getOldValue())) {
        doRemovePackageJson(file, null);
      }

      handleAddingPackageJson(file);
      handleAddingNodeModulesDir(file);
    }

    private void fileDeleted(@NotNull VFileDeleteEvent event) {
      // The snapshot is updated first, then the package.json removal, then the node_modules
      // removal; each handler ignores files it does not concern.
      onFileCreatedOrDeleted(event.getFile());

      handleRemovingPackageJson(event.getFile());

      handleRemovingNodeModulesDir(event.getFile());
    }

    private void fileContentChanged(@NotNull VFileContentChangeEvent event) {
      handlePackageJsonContentChanged(event.getFile());
    }

    private void fileMoved(@NotNull VFileMoveEvent event) {
      final VirtualFile file = event.getFile();

      if (PackageJsonUtil.isPackageJsonFile(file)) {
        // Removal looks up node_modules from the old parent; the directory is then removed and
        // added again so it is checked against its new location.
        doRemovePackageJson(file, event.getOldParent());
      }

      handleAddingPackageJson(file);
      handleRemovingNodeModulesDir(file);
      handleAddingNodeModulesDir(file);
    }

    private void fileCopied(@NotNull VFileCopyEvent event) {
      // Each add handler checks the file's name and type itself, so other files are ignored.
      handleAddingPackageJson(event.getFile());
      handleAddingNodeModulesDir(event.getFile());
    }
  }
}
