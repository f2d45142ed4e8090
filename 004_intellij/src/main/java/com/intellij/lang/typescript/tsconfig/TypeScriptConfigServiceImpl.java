/*
 * Works out which TypeScript config governs a file and whether one file may see another.
 * isAccessible answers from a per-pair Boolean cache, or computes the answer through
 * getAccessScope and getFilterId. Those build an id predicate from library id sets, or from the
 * import graphs of the file's preferable config. getPreferableConfig walks up parent directories
 * with getNearestParentTsConfigs and stores the chosen config file per file id. All caches are
 * CachedValues, and recomputing the project-wide config list calls afterUpdate, which bumps the
 * shared tracker and notifies the updater and listeners.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.library.typings.TypeScriptExternalDefinitionsRegistry;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.modules.TypeScriptNodeReference;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptConfigGraphCache;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.ProjectRootModificationTracker;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.openapi.vfs.newvfs.impl.StubVirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ConcurrentIntObjectMap;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.TIntHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptConfigServiceImpl implements TypeScriptConfigService, JSConfigService {

  /**
   * Sentinel stored in the file-to-config map to record that a lookup found no config, so that
   * negative result is cached too; getPreferableConfig compares it by identity.
   */
  public static final VirtualFile NO_CONFIG = new StubVirtualFile();
  @NotNull
  private final Project myProject;

  /**
   * Sorted list of every config file in project scope; each recomputation of this value runs
   * afterUpdate through TypeScriptCachedConfigsProvider.
   */
  @NotNull
  private final CachedValue<List<VirtualFile>> myTypeScriptConfigs;
  /**
   * Two-level cache of isAccessible answers, keyed first by scope file id and then by referenced
   * file id; the outer map has soft values and is replaced by an empty one when the JS type
   * invalidation dependency or the VFS changes.
   */
  @NotNull
  private final CachedValue<ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>>> myFilesMappings;
  /**
   * Bumped once per afterUpdate call; it is the base of every tracker handed out by
   * getConfigTracker and getTracker.
   */
  private final SimpleModificationTracker myVirtualConfigFilesTracker = new SimpleModificationTracker();
  @Nullable
  private final TypeScriptConfigLibraryUpdater myUpdater;
  @NotNull
  private final TypeScriptConfigGraphCache myConfigGraphCache;
  private final Collection<TypeScriptConfigsChangedListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  @NotNull
  private final PsiManager myManager;
  private final TypeScriptLibraryProvider myLibraryProvider;
  /**
   * Maps a file id to the config file chosen for it, or to NO_CONFIG, with the same invalidation
   * as myFilesMappings.
   */
  private final CachedValue<ConcurrentIntObjectMap<VirtualFile>> myFileToConfig;

  public TypeScriptConfigServiceImpl(@NotNull Project project) {
    myProject = project;
    myUpdater = project.getService(TypeScriptConfigLibraryUpdater.class);
    myConfigGraphCache = TypeScriptConfigGraphCache.getService(project);
    myManager = PsiManager.getInstance(project);
    myLibraryProvider = TypeScriptLibraryProvider.getService(project);
    myTypeScriptConfigs = CachedValuesManager.getManager(myProject).createCachedValue(new TypeScriptCachedConfigsProvider(), false);
    // Each invalidation yields a fresh empty map, so entries are filled lazily by the lookups that
    // read it.
    myFilesMappings = CachedValuesManager.getManager(myProject).createCachedValue(() -> CachedValueProvider.Result.create(
      ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap(),
      JSTypeUtils.getTypeInvalidationDependency(),
      VirtualFileManager.getInstance()
    ), false);
    myFileToConfig = CachedValuesManager.getManager(myProject)
      .createCachedValue(() -> CachedValueProvider.Result.create(ConcurrentCollectionFactory.createConcurrentIntObjectSoftValueMap(),
                                             JSTypeUtils.getTypeInvalidationDependency(),
                                             VirtualFileManager.getInstance())
      ,false);
  }

  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referenced) {
    // If scope is referenced. No need to check any tsconfig and collect any imports
    // It's always accessible because you are inside the scope
    if (scope.equals(referenced)) return true;
    // While indexes are unavailable every file counts as accessible and nothing is cached, so real
    // answers are computed once indexing ends.
    if (!isEnabled() || DumbService.isDumb(myProject)) return true;
    // Files without an id cannot key the int maps, so their answer is recomputed on every call.
    if (!(scope instanceof VirtualFileWithId) || !(referenced instanceof VirtualFileWithId)) return isAccessibleImpl(scope, referenced);
    ConcurrentIntObjectMap<ConcurrentIntObjectMap<Boolean>> filesRefsMap = myFilesMappings.getValue();
    int scopeId = ((VirtualFileWithId)scope).getId();
    ConcurrentIntObjectMap<Boolean> scopeFileMap = filesRefsMap.get(scopeId);
    if (scopeFileMap == null) {
      scopeFileMap = ConcurrentCollectionFactory.createConcurrentIntObjectMap();
      // putIfAbsent settles a race between threads creating the inner map: the loser adopts the
      // map already installed, so no stored answers are lost.
      ConcurrentIntObjectMap<Boolean> prevValue = filesRefsMap.putIfAbsent(scopeId, scopeFileMap);
      if (prevValue != null) scopeFileMap = prevValue;
    }
    int refId = ((VirtualFileWithId)referenced).getId();
    Boolean value = scopeFileMap.get(refId);
    // Check and store are not atomic, so two threads may both compute the answer; the later put
    // simply overwrites the earlier one.
    if (value == null) {
      value = isAccessibleImpl(scope, referenced);
      scopeFileMap.put(refId, value);
    }
    return value;
  }

  @Override
  public @NotNull Condition<VirtualFile> getAccessScope(@NotNull VirtualFile scope) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // Rejects every file in dumb mode; isAccessible already answers true in that state before
    // getting this far.
    if (DumbService.isDumb(myProject)) {
      return Conditions.alwaysFalse();
    }
    IntPredicate filterId = getFilterId(scope);
    // Each candidate is turned into its graph file id and tested against the id predicate built
    // for the scope.
    return candidate -> filterId.contains(TypeScriptImportGraph.getFileId(candidate));
  }

  @Override
  public @NotNull IntPredicate getFilterId(@NotNull VirtualFile scope) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (DumbService.isDumb(myProject)) {
      return (el -> false);
    }
    int currentFileId = TypeScriptImportGraph.getFileId(scope);
    TIntHashSet ids = myLibraryProvider.getLibrariesIds(true);
    // A scope that is itself one of the bundled library files sees only that library set; the
    // custom set is tried next, in the same way.
    if (ids.contains(currentFileId)) {
      return ids::contains;
    }
    TIntHashSet customIds = myLibraryProvider.getLibrariesIds(false);
    if (customIds.contains(currentFileId)) {
      return customIds::contains;
    }
    // For other scopes, effective library ids are accepted in addition to whatever the config
    // graphs contain.
    TIntHashSet libraries = myLibraryProvider.getEffectiveLibrariesIds();
    TypeScriptImportGraph[] graphs = getPreferableIncludeParentGraphs(scope);
    // No config graph includes the scope, so the fallbacks are tried in order: a typings scope
    // from the external definitions registry; then full visibility for files under node_modules or
    // in project libraries; else a graph built for the file itself.
    if (graphs.length == 0) {
      IntPredicate typingsScope = TypeScriptExternalDefinitionsRegistry.Companion.getTypingsScope(scope);
      if (typingsScope != null) return typingsScope;
      if (NodeModuleUtil.hasNodeModulesDirInPath(scope, null) || ProjectScope.getLibrariesScope(myProject).accept(scope)) {
        return (el -> true);
      }
      TypeScriptImportGraph graph = myConfigGraphCache.getGraph(scope);
      graph.initialize();
      graphs = new TypeScriptImportGraph[] { graph };
    }
    //noinspection UnnecessaryLocalVariable
    TypeScriptImportGraph[] finalGraphs = graphs;
    // Each graph is initialized here, before the returned predicate starts querying containsId on
    // it.
    for (TypeScriptImportGraph graph: finalGraphs) {
      graph.initialize();
    }
    // For example, with libraries {2} and one graph holding ids {5, 9}, id 9 yields true through
    // the graph, id 2 through libraries, and id 3 yields false.
    return id -> {
      if (libraries.contains(id)) return true;
        for (TypeScriptImportGraph graph: finalGraphs) {
          if (graph.containsId(id)) return true;
        }
      return false;
    };
  }

  /**
   * Builds a new access scope on each call; the per-pair caching is done by isAccessible.
   */
  private boolean isAccessibleImpl(@NotNull VirtualFile scope, @NotNull VirtualFile file) {
    return getAccessScope(scope).value(file);
  }

  @Nullable
  @Override
  public TypeScriptConfig getPreferableConfig(@Nullable VirtualFile scopeFile) {
    // Null or invalid files get null and leave the cache untouched.
    if (scopeFile == null || !scopeFile.isValid()) return null;
    ConcurrentIntObjectMap<VirtualFile> map = myFileToConfig.getValue();
    int id = TypeScriptImportGraph.getFileId(scopeFile);
    VirtualFile file = map.get(id);
    // The cache holds config files, not parsed configs, so a hit is parsed again through
    // parseConfigFile.
    if (file != null) {
      return file == NO_CONFIG ? null : parseConfigFile(file);
    }
    TypeScriptConfig impl = getPreferableConfigImpl(scopeFile);
    map.put(id, impl == null ? NO_CONFIG : impl.getConfigFile());
    return impl;
  }

  @Nullable
  private TypeScriptConfig getPreferableConfigImpl(@NotNull VirtualFile scopeFile) {
    // Starts at the nearest ancestor directory holding config files and tries them in path order;
    // the first one whose graph includes the file wins. For example, with x.ts in /p/a/b, a
    // /p/a/tsconfig.json that does not include it and a /p/tsconfig.json that does, the /p config
    // is returned.
    Collection<? extends VirtualFile> preferableConfigs = getNearestParentTsConfigs(scopeFile, false);
    while (!preferableConfigs.isEmpty()) {
      ProgressManager.checkCanceled();
      for (VirtualFile preferableConfig : preferableConfigs) {
        TypeScriptConfig el = parseConfigFile(preferableConfig);
        // Config files that fail to parse are skipped, and the others at the same level are still
        // tried.
        if (el == null) continue;
        if (configGraphIncludesFile(scopeFile, el)) {
          return el;
        }
      }
      // The parent of the first config is the directory just searched; passing it with false
      // starts the next search in its own parent, so the loop always climbs and ends on an empty
      // list above the root.
      preferableConfigs = getNearestParentTsConfigs(ContainerUtil.getFirstItem(preferableConfigs).getParent(), false);
    }
    return null;
  }

  @Override
  public boolean configGraphIncludesFile(@NotNull VirtualFile file, @NotNull TypeScriptConfig tsConfig) {
    return myConfigGraphCache.isConfigInclude(file, tsConfig);
  }

  /**
   * Only the preferable config is used; the result is empty when there is none or when its graph
   * does not contain the scope file.
   */
  private TypeScriptImportGraph @NotNull [] getPreferableIncludeParentGraphs(@NotNull VirtualFile scopeFile) {
    TypeScriptConfig config = getPreferableConfig(scopeFile);
    if (config != null) {
      return getIncludeGraphs(scopeFile, Collections.singleton(config));
    }
    return new TypeScriptImportGraph[0];
  }

  private TypeScriptImportGraph @NotNull [] getIncludeGraphs(@NotNull VirtualFile scopeFile,
                                                             @NotNull Collection<? extends TypeScriptConfig> configs) {
    // map2Array fills the pre-sized array with one cached graph per config, in the collection's
    // order.
    TypeScriptImportGraph[] graphs = new TypeScriptImportGraph[configs.size()];
    TypeScriptImportGraph[] graphs1 =
      ContainerUtil.map2Array(configs, graphs, myConfigGraphCache::getGraph);
    for (TypeScriptImportGraph graph: graphs1) {
      graph.initialize(true);
    }
    // Keeps only the graphs whose nodes include the scope file.
    return ContainerUtil.findAllAsArray(graphs1, el -> isGraphIncludeFile(el, scopeFile));
  }

  @Nullable
  @Override
  public TypeScriptConfig getPreferableJSConfig(@NotNull VirtualFile scopeFile) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    TypeScriptConfig tsConfig = getPreferableConfig(scopeFile);
    if (tsConfig != null) return tsConfig;
    // Without a tsconfig, the nearest jsconfig.json above the file is used, but only if its
    // include patterns match the file; its import graph is not consulted.
    VirtualFile parent = TypeScriptConfigUtil.getParentConfigWithName(scopeFile, "jsconfig.json");
    TypeScriptConfig config = parseConfigFile(parent);
    if (config == null) return null;
    TypeScriptFileImports structure = config.getConfigImportResolveStructure();
    return structure.includesInPattern(scopeFile) ? config : null;
  }

  private static boolean isGraphIncludeFile(@NotNull TypeScriptImportGraph el, @NotNull VirtualFile scopeFile) {
    return el.containsFile(scopeFile);
  }

  @Override
  public void addChangeListener(@NotNull TypeScriptConfigsChangedListener listener) {
    myListeners.add(listener);
  }

  @Nullable
  @Override
  public TypeScriptConfig parseConfigFile(@Nullable VirtualFile file) {
    return TypeScriptConfigBase.parseAndCacheConfig(file, myManager);
  }

  @Override
  public @NotNull ModificationTracker getConfigTracker(@Nullable VirtualFile file) {
    // With no file, or no config for it, only the global counter is tracked.
    if (file == null) return myVirtualConfigFilesTracker;
    TypeScriptConfig config = getPreferableConfig(file);
    if (config == null) return myVirtualConfigFilesTracker;
    // Dependencies are fixed when the tracker is made; the tracker sums the global count and each
    // dependency's count, so any edit to the config chain changes the total.
    Collection<VirtualFile> dependencies = config.getDependencies();
    return () -> {
      long result = myVirtualConfigFilesTracker.getModificationCount();
      for (VirtualFile dependency : dependencies) {
        result += dependency.getModificationCount();
      }
      return result;
    };
  }

  @Override
  public @NotNull ModificationTracker getTracker() {
    return myVirtualConfigFilesTracker;
  }

  @Override
  public boolean isImplicitIncludedNodeModulesFile(@NotNull Project project,
                                                   @NotNull VirtualFile file,
                                                   @NotNull VirtualFile topDirectory) {
    // A file in a types directory, a file with no JS PSI, or a CommonJS module counts as included;
    // any other file counts only if it is the file the package resolves to for TypeScript.
    if (NodeModuleUtil.isTypesDir(topDirectory)) return true;
    PsiFile psiFile = myManager.findFile(file);
    if (!(psiFile instanceof JSFile) || ((JSFile)psiFile).isCommonJSModule()) return true;
    VirtualFile result = JSExactFileReference.resolveForNpmPackages(topDirectory, TypeScriptNodeReference.TS_PROCESSOR);
    return file.equals(result);
  }

  @Override
  public @NotNull Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile file) {
    // Returns the node set of the import graph the cache holds for this file.
    TypeScriptImportGraph graph = myConfigGraphCache.getGraph(file);
    return graph.getNodes();
  }

  @Override
  public @NotNull List<VirtualFile> getConfigFiles() {
    return myTypeScriptConfigs.getValue();
  }

  @Override
  public @Nullable TypeScriptConfig getPreferableOrParentConfig(@Nullable VirtualFile scopeFile) {
    if (scopeFile == null) return null;
    TypeScriptConfig configForFile = getPreferableConfig(scopeFile);
    if (configForFile == null) {
      // Fallback: the first config by path in the nearest ancestor directory that has any, whether
      // or not that config includes the file.
      return parseConfigFile(ContainerUtil.getFirstItem(getNearestParentTsConfigs(scopeFile, false)));
    }
    return configForFile;
  }

  @Override
  public @Nullable TypeScriptConfig getDirectIncludePreferableConfig(@Nullable VirtualFile scopeFile) {
    if (scopeFile == null) return null;
    // Only the nearest level is examined, with no climbing, and it is matched against include
    // patterns rather than the import graph.
    Collection<? extends VirtualFile> configFiles = getNearestParentTsConfigs(scopeFile, false);
    for (VirtualFile el : configFiles) {
      TypeScriptConfig config = parseConfigFile(el);
      if (config != null && config.getInclude().accept(scopeFile)) return config;
    }
    return null;
  }

  @Override
  public @NotNull List<VirtualFile> getRootConfigFiles() {
    // For each content root, only config files lying directly in that root are taken; the results
    // are flattened into one unmodifiable list.
    return Arrays.stream(ProjectRootManager.getInstance(myProject).getContentRoots())
      .map(el -> getNearestParentTsConfigs(el, true))
      .flatMap(el -> el.stream())
      .collect(Collectors.toUnmodifiableList());
  }

  public static @NotNull Collection<? extends VirtualFile> getNearestParentTsConfigs(@Nullable VirtualFile fileOrDirectory,
                                                                              boolean checkCurrentDirectoryOnly) {
    if (fileOrDirectory == null || !fileOrDirectory.isValid()) return Collections.emptyList();
    // With false the walk starts at the parent, so for a file its own directory is searched first,
    // and for a directory the directory itself is skipped; with true only the given directory is
    // searched.
    VirtualFile dirToCheck = !checkCurrentDirectoryOnly  ? fileOrDirectory.getParent() : fileOrDirectory;
    Collection<VirtualFile> result = null;
    // File-type associations are split in two: exact names are probed directly with findChild,
    // while pattern matchers need a listing of every child, which is done only if such matchers
    // exist.
    List<FileNameMatcher> matchers = FileTypeManagerEx.getInstanceEx().getAssociations(TypeScriptConfigFileType.INSTANCE);
    List<String> exactNames = new ArrayList<>();
    List<FileNameMatcher> other = new ArrayList<>();
    for (FileNameMatcher matcher : matchers) {
      if (matcher instanceof ExactFileNameMatcher) {
        exactNames.add(((ExactFileNameMatcher)matcher).getFileName());
      }
      else {
        other.add(matcher);
      }
    }

    while (dirToCheck != null) {
      ProgressManager.checkCanceled();
      for (String name : exactNames) {
        VirtualFile candidate = dirToCheck.findChild(name);
        if (candidate != null) {
          result = result == null ? new SmartList<>() : result;
          result.add(candidate);
        }
      }
      if (!other.isEmpty()) {
        for (VirtualFile candidate : dirToCheck.getChildren()) {
          if (!candidate.isDirectory()) {
            for (FileNameMatcher matcher : other) {
              if (matcher.acceptsCharSequence(candidate.getName())) {
                result = result == null ? new SmartList<>() : result;
                result.add(candidate);
              }
            }
          }
        }
      }
      // The walk stops at the first directory with any match, and the matches are sorted by path
      // so their order does not depend on lookup order.
      if (result != null) {
        return sortAndGetConfigFiles(result);
      }

      // The current-directory mode never climbs, so a miss here ends the search empty.
      if (checkCurrentDirectoryOnly) {
        return Collections.emptyList();
      }
      dirToCheck = dirToCheck.getParent();
    }
    return ContainerUtil.emptyList();
  }

  /**
   * The tracker is bumped first, so trackers read by later callbacks already differ; then the
   * library update is queued, and then listeners get the new config list.
   */
  public void afterUpdate(@NotNull Collection<VirtualFile> configs) {
    myVirtualConfigFilesTracker.incModificationCount();
    if (myUpdater != null) {
      myUpdater.queueToUpdate();
    }
    for (TypeScriptConfigsChangedListener listener: myListeners) {
      listener.afterUpdate(configs);
    }
  }

  /**
   * Orders by the full path string and returns a new list, leaving the input untouched.
   */
  private static @NotNull List<VirtualFile> sortAndGetConfigFiles(@NotNull Collection<VirtualFile> virtualFiles) {
    return StreamEx.of(virtualFiles)
      .sorted(Comparator.comparing(VirtualFile::getPath))
      .toList();
  }

  private class TypeScriptCachedConfigsProvider extends CachedConfigsProvider {

    @Override
    protected @NotNull Collection<VirtualFile> getFiles() {
      // Asks the file-type index for every config file in project scope.
      return FileTypeIndex.getFiles(TypeScriptConfigFileType.INSTANCE, GlobalSearchScope.projectScope(myProject));
    }

    @Override
    protected @NotNull Result<List<VirtualFile>> computeInReadAction() {
      @NotNull Result<List<VirtualFile>> compute = super.computeInReadAction();
      // Fires on every recomputation of the cached list, that is after each invalidation followed
      // by a read, even if the resulting list is unchanged.
      afterUpdate(compute.getValue());
      return compute;
    }
  }

  private abstract class CachedConfigsProvider implements CachedValueProvider<List<VirtualFile>> {

    @Override
    public final @NotNull Result<List<VirtualFile>> compute() {
      // Wraps the computation in a read action so index and VFS access are allowed whichever
      // thread triggers the cache.
      return ReadAction.compute(() -> computeInReadAction());
    }

    protected abstract @NotNull Collection<VirtualFile> getFiles();

    protected @NotNull Result<List<VirtualFile>> computeInReadAction() {
      Collection<VirtualFile> virtualFiles = getFiles();
      // Sized for the files plus the two trackers; each config file is itself a dependency, so
      // editing any config invalidates the list.
      Collection<Object> depends = new HashSet<>(virtualFiles.size() + 2);
      depends.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      depends.add(ProjectRootModificationTracker.getInstance(myProject));
      depends.addAll(virtualFiles);
      List<VirtualFile> files = sortAndGetConfigFiles(virtualFiles);
      // In dumb mode the index may be incomplete, so EVER_CHANGED makes the result stale at once
      // and it is recomputed on the next read.
      if (DumbService.isDumb(myProject)) {
        depends.add(ModificationTracker.EVER_CHANGED);
      }
      return Result.create(files, depends);
    }
  }

}
