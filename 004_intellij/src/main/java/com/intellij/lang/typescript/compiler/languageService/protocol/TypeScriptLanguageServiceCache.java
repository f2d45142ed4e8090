/*
 * Keeps a client-side model of which files and projects a TypeScript language service has been
 * told about, and turns incoming commands into the requests that bring the service in line with
 * the editor. Each command is routed by type in updateCacheAndGetServiceObject. Open, close and
 * bulk update commands are worked out inside a non-blocking read action, which returns the request
 * together with a list of deferred cache edits; those edits run only after the computation
 * finishes without cancellation. The shared state is the map of synced files with their last sent
 * size and path, the set of files opened by event, and the set of non-standard config files opened
 * as external projects. A fourth set holds files marked as changed on disk, which makes their next
 * open reload the owning project.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseExternalProjectRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenExternalProjectRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Experimental
public class TypeScriptLanguageServiceCache extends JSLanguageServiceDefaultCacheData  {

  protected final Project myProject;

  /**
   * Files whose content the service has been sent, each with the snapshot it was last sent with;
   * open commands and update commands fill it.
   */
  protected final Map<VirtualFile, LastUpdateInfo> myUpdateFiles = new ConcurrentHashMap<>();

  /**
   * Files opened by explicit open editor commands; update commands never close these, only a close
   * command or the subclass hook removes them.
   */
  protected final Set<VirtualFile> myOpenedFilesByEvent = ContainerUtil.newConcurrentSet();

  /**
   * Config files with non-standard names that are currently opened on the service as external
   * projects.
   */
  private final Set<VirtualFile> myExternalConfigs = ContainerUtil.newConcurrentSet();

  /**
   * Files flagged through addVfsFile as changed on disk and not yet consumed by an open.
   */
  @NotNull
  private final Set<VirtualFile> myVfsChangedFiles;

  public TypeScriptLanguageServiceCache(Project project) {
    myProject = project;
    myVfsChangedFiles = ContainerUtil.newConcurrentSet();
  }

  /**
   * Maps one command to the object actually sent, or to null when nothing should go to the
   * service; the cache changes only through the deferred updates applied by
   * computeInNonBlockingReadAction, reached directly or through recursion for composites.
   */
  @Nullable
  @Override
  public final JSLanguageServiceObject updateCacheAndGetServiceObject(@NotNull final JSLanguageServiceCommand input) {
    // Bulk sync of changed, opened and closed files, computed by getUpdateFilesServiceObject.
    if (input instanceof TypeScriptLanguageServiceUpdateCommand) {
      return computeInNonBlockingReadAction(() -> getUpdateFilesServiceObject((TypeScriptLanguageServiceUpdateCommand)input));
    }

    if (input instanceof TypeScriptCompositeCommand) {
      JSLanguageServiceCommand[] commands = ((TypeScriptCompositeCommand)input).getNestedCommands();
      List<JSLanguageServiceRequest> results = new ArrayList<>(commands.length);
      // Each nested command is resolved recursively in array order, so nested update, open and
      // close commands apply their own cache updates before the next one is resolved.
      for (JSLanguageServiceCommand command : commands) {
        JSLanguageServiceObject serviceObject = updateCacheAndGetServiceObject(command);
        // Nested commands that resolve to nothing, including cancelled read actions, are dropped
        // rather than sent as empty requests.
        if (serviceObject == null) continue;
        // A command set expands into one request per nested entry, so the composite stays flat
        // instead of holding a set inside a request.
        if (serviceObject instanceof TypeScriptCommandSetRequest) {
          ((TypeScriptCommandSetRequest)serviceObject).nestedRequests.forEach((nestedServiceObject, nestedCommand) -> {
            JSLanguageServiceRequest request = new JSLanguageServiceRequest(nestedCommand, nestedServiceObject, -1, -1);
            results.add(request);
          });
        }
        else {
          JSLanguageServiceRequest request = new JSLanguageServiceRequest(command, serviceObject, -1, -1);
          results.add(request);
        }
      }

      // If every nested command was dropped, the whole composite sends nothing.
      if (results.size() == 0) {
        return null;
      }

      return new TypeScriptCompositeRequest(results);
    }

    if (input instanceof JSLanguageServiceSimpleCommand) {
      if (input instanceof TypeScriptOpenEditorCommand) {
        return  computeInNonBlockingReadAction(() -> refreshAndGetOpenEditorCommand((JSLanguageServiceSimpleCommand)input));
      }

      if (input instanceof TypeScriptCloseEditorCommand) {
        return computeInNonBlockingReadAction(() -> refreshAndGetCloseEditorCommand((JSLanguageServiceSimpleCommand)input));
      }

      // A reload of a file the cache already tracks, whether opened by event or synced by an
      // update, is not sent at all; any other reload passes through unchanged.
      if (input instanceof TypeScriptReloadFileCommand) {
        VirtualFile file = ((TypeScriptReloadFileCommand)input).getFile();
        if (myOpenedFilesByEvent.contains(file)) return null;
        if (myUpdateFiles.containsKey(file)) return null;
      }

      // Every other simple command is forwarded in its serializable form without touching the
      // cache.
      return ((JSLanguageServiceSimpleCommand)input).toSerializableObject();
    }

    // Command types not handled above produce nothing.
    return null;
  }

  /**
   * Builds the requests for closing one editor file. The file always leaves the opened-by-event
   * set, and if it was never synced nothing is sent. Otherwise it also leaves the synced map. If
   * its config has a non-standard name, is open as an external project and is used by no other
   * open or synced file, the external project is closed too and the config is forgotten.
   */
  @NotNull
  @RequiresReadLock
  public ServiceObjectWithCacheUpdate refreshAndGetCloseEditorCommand(@NotNull JSLanguageServiceSimpleCommand input) {
    TypeScriptCloseEditorCommand command = (TypeScriptCloseEditorCommand)input;
    VirtualFile fileToClose = command.getFile();
    List<Runnable> cacheUpdates = new ArrayList<>();
    cacheUpdates.add(() -> myOpenedFilesByEvent.remove(fileToClose));

    if (!myUpdateFiles.containsKey(fileToClose)) {
      return new ServiceObjectWithCacheUpdate(null, cacheUpdates);
    }

    cacheUpdates.add(() -> myUpdateFiles.remove(fileToClose));
    TypeScriptConfig config = getConfigForFile(fileToClose);

    // Only configs this cache has opened as external projects are considered for closing here.
    if (TypeScriptConfigUtil.isNonStandardName(config) && myExternalConfigs.contains(config.getConfigFile())) {
      VirtualFile configFile = config.getConfigFile();
      String name = JSLanguageServiceUtil.normalizeNameAndPath(configFile);
      if (name != null) {
        // The set is built from the cache as it stands, minus the closing file, because the queued
        // removals above have not run yet.
        HashSet<VirtualFile> openOrUpdatedFiles = new HashSet<>();
        openOrUpdatedFiles.addAll(myUpdateFiles.keySet());
        openOrUpdatedFiles.addAll(myOpenedFilesByEvent);
        openOrUpdatedFiles.remove(fileToClose);
        Set<VirtualFile> configs = getNonStandardConfigsForFiles(openOrUpdatedFiles);

        // Example: with files x and y both under config c, closing x keeps c open because y still
        // maps to it; closing y afterwards closes c as well.
        if (!configs.contains(configFile)) {
          cacheUpdates.add(() -> myExternalConfigs.remove(configFile));
          TypeScriptCommandSetRequest object = new TypeScriptCommandSetRequest(
            ContainerUtil.newArrayList(new TypeScriptCloseExternalProjectRequest(name), input));
          return new ServiceObjectWithCacheUpdate(object, cacheUpdates);
        }
      }
    }
    // The common case sends the close command alone, with the file's removal from the synced map
    // queued.
    return new ServiceObjectWithCacheUpdate(input.toSerializableObject(), cacheUpdates);
  }

  /**
   * Protected so subclasses can change how a file's config is found; most config lookups in this
   * class go through it, but the open step of the update path asks TypeScriptConfigUtil directly.
   */
  @Nullable
  protected TypeScriptConfig getConfigForFile(VirtualFile virtualFile) {
    return TypeScriptConfigUtil.getConfigForFile(myProject, virtualFile);
  }

  /**
   * Builds the requests for opening one editor file. The file always joins the opened-by-event
   * set, and if it is already synced nothing is sent. Otherwise its size snapshot from the command
   * is recorded. The set sent is, in order, an optional project reload, an optional external
   * project open, and the open command itself.
   */
  @NotNull
  @RequiresReadLock
  public ServiceObjectWithCacheUpdate refreshAndGetOpenEditorCommand(@NotNull JSLanguageServiceSimpleCommand input) {
    TypeScriptOpenEditorCommand command = (TypeScriptOpenEditorCommand)input;
    VirtualFile file = command.getFile();
    List<Runnable> cacheUpdates = new ArrayList<>();

    cacheUpdates.add(() -> myOpenedFilesByEvent.add(file));

    if (myUpdateFiles.containsKey(file)) {
      return new ServiceObjectWithCacheUpdate(null, cacheUpdates);
    }

    String path = JSLanguageServiceUtil.normalizeNameAndPath(file);
    // This snapshot becomes the baseline from which later change requests for the file are built.
    LastUpdateInfo info = new LastUpdateInfo(path, command.getTimestamp(), command.getContentLength(), command.getLineCount(), command.getLastLineStartOffset());
    cacheUpdates.add(() -> myUpdateFiles.put(file, info));

    TypeScriptConfig config = getConfigForFile(file);

    List<JSLanguageServiceSimpleCommand> commands = new SmartList<>();

    // Reload when the file was flagged as changed on disk, or when the command opens it empty and
    // the file's timestamp is under 2.5 seconds old; for example, an empty file stamped 1000 ms
    // ago triggers a reload, while the same file at 3000 ms does not.
    if (myVfsChangedFiles.contains(file) ||
        (command.getContentLength() == 0 && System.currentTimeMillis() - file.getTimeStamp() < 2500L)) {
      commands.add(createReloadCommand(config));
      // The disk-change flag is consumed by this open, so a later open of the same file does not
      // reload again.
      cacheUpdates.add(() -> myVfsChangedFiles.remove(file));
    }

    if (TypeScriptConfigUtil.isNonStandardName(config)) {
      VirtualFile configFile = config.getConfigFile();
      String name = JSLanguageServiceUtil.normalizeNameAndPath(configFile);
      if (name != null) {
        ((TypeScriptFileWithConfigArgs) command.arguments).projectFileName = LocalFilePath.create(name);

        // The external project is opened only once; later files under the same config find it
        // already recorded.
        if (!myExternalConfigs.contains(config.getConfigFile())) {
          cacheUpdates.add(() -> myExternalConfigs.add(configFile));
          commands.add(new TypeScriptOpenExternalProjectRequest(name));
        }
      }
    }

    commands.add(input);
    return new ServiceObjectWithCacheUpdate(TypeScriptCommandSetRequest.createSet(commands), cacheUpdates);
  }

  /**
   * Computes one bulk sync from the update command's changed-file timestamps and unsaved
   * documents. It works out which synced files to close, which new files to open, which synced
   * files changed and which synced files were renamed. It then builds the next synced map and
   * external-config set and returns all requests in a fixed order, leaving every cache mutation to
   * the deferred updates.
   */
  @NotNull
  @RequiresReadLock
  private ServiceObjectWithCacheUpdate getUpdateFilesServiceObject(@NotNull TypeScriptLanguageServiceUpdateCommand command) {
    Map<VirtualFile, Long> currentChangedFiles = command.myChangedFilesToTimeStamp;
    Map<VirtualFile, Document> unsavedContents = command.myUnsavedFilesContent;

    // Synced files absent from this update and not opened by event are closed; files opened by
    // event stay open until their own close command.
    Set<VirtualFile> filesToClose = getFilesToClose(currentChangedFiles);

    Set<VirtualFile> toCloseByChangedType = new HashSet<>();

    // Through the hook, subclasses may put files into toCloseByChangedType; such files are both
    // closed and dropped from the opened-by-event set.
    currentChangedFiles.forEach((file, __) -> {
      addFileIfInvalid(file, filesToClose, toCloseByChangedType);
    });

    myOpenedFilesByEvent.forEach(file -> {
      addFileIfInvalid(file, filesToClose, toCloseByChangedType);
    });

    List<Runnable> cacheUpdates = new ArrayList<>();
    cacheUpdates.add(() -> myOpenedFilesByEvent.removeAll(toCloseByChangedType));

    filesToClose.addAll(toCloseByChangedType);

    // Files to open are the ones in the update that the synced map does not hold yet; changed
    // files are already synced ones whose timestamp moved.
    Collection<VirtualFile> filesToOpen = getFilesToOpen(currentChangedFiles);
    Collection<VirtualFile> changedFiles = getFilesToChange(currentChangedFiles, filesToOpen);

    // Collects the new snapshot of every file opened, changed or reopened in this update; these
    // override the stored entries when the next synced map is built.
    Map<VirtualFile, LastUpdateInfo> toUpdateCache = new HashMap<>();

    // A file needs an unsaved document to be opened or changed here; without one it is skipped and
    // gets no new snapshot.
    List<TypeScriptOpenEditorCommand> toOpen = StreamEx.of(filesToOpen)
      .filter(el -> !filesToClose.contains(el) && unsavedContents.containsKey(el))
      .map(el -> {
         Document document = unsavedContents.get(el);
         Long timestampObject = currentChangedFiles.get(el);
         CharSequence text = getPreprocessedDocumentText(el, document);
         // A missing timestamp becomes -1, which getFilesToChange treats as changed on every later
         // update.
         long timestamp = timestampObject == null ? -1 : timestampObject;
         LastUpdateInfo value = createLastUpdateInfo(el, text, timestamp);
         toUpdateCache.put(el, value);

         String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(myProject, el);
         return createOpenCommand(el, value, text, projectFileName, timestamp);
      }).toList();


    List<TypeScriptChangeCommand> toChange = StreamEx.of(changedFiles)
      .filter(el -> !filesToClose.contains(el) && unsavedContents.containsKey(el))
      .map(el -> {
          // The stored info still holds the previously sent sizes, i.e. the service's current
          // copy; the new snapshot replaces it only when the deferred updates run.
          LastUpdateInfo info = myUpdateFiles.get(el);
          Document document = unsavedContents.get(el);
          CharSequence text = getPreprocessedDocumentText(el, document);
          long newTimestamp = currentChangedFiles.get(el);
          LastUpdateInfo value = createLastUpdateInfo(el, text, newTimestamp);
          toUpdateCache.put(el, value);

          TypeScriptChangeRequestArgs req = TypeScriptChangeRequestArgs.build(el, text, info.myContentLength,
                                                                              info.myLineCount, info.myLastLineStartOffset);
          return new TypeScriptChangeCommand(req);
        }).toList();

    Collection<TypeScriptCommandWithArguments> toCloseByRename = new ArrayList<>();
    Collection<TypeScriptCommandWithArguments> toOpenByRename = new ArrayList<>();
    Collection<VirtualFile> filesToCloseByRename = new HashSet<>();
    Collection<TypeScriptConfig> configsToReload = new HashSet<>();

    // Rename detection: a synced file whose normalized path now differs from the path it was last
    // sent under is closed under the old path, and reopened under the new one unless it is already
    // being opened or closed in this update.
    myUpdateFiles.forEach((file, storedInfo) -> {
      String newPath = JSLanguageServiceUtil.normalizeNameAndPath(file);
      String oldPath = storedInfo.myLastPath;

      if (newPath != null && !Objects.equals(newPath, oldPath)) {
        toCloseByRename.add(createCloseCommand(file, oldPath));
        filesToCloseByRename.add(file);

        if (!filesToOpen.contains(file) && !filesToClose.contains(file)) {
          LastUpdateInfo updateInfo = toUpdateCache.get(file);
          // The reopen reuses this update's snapshot if the file also changed, otherwise the
          // stored one, with only the path replaced.
          LastUpdateInfo info = new LastUpdateInfo(updateInfo == null ? storedInfo : updateInfo, newPath);
          Document document = unsavedContents.get(file);
          // Without an unsaved document the reopen carries no text.
          CharSequence text = document == null ? null : getPreprocessedDocumentText(file, document);
          TypeScriptConfig config = getConfigForFile(file);
          String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(config);

          toOpenByRename.add(createOpenCommand(file, info, text, projectFileName, info.myTimestamp));
          toUpdateCache.put(file, info);

          // When a config is found, the renamed file's project is reloaded as well.
          if (config != null) {
            configsToReload.add(config);
          }
        }
      }
    });

    // Renamed files were already closed under their old path, so they are not closed again under
    // the new one.
    Collection<TypeScriptCloseEditorCommand> toClose = filesToClose.stream()
                                                               .filter(el -> !filesToCloseByRename.contains(el))
                                                               .map(el -> createCloseCommand(el, JSLanguageServiceUtil.normalizeNameAndPath(el)))
                                                               .collect(Collectors.toList());

    // The next synced map starts from a copy with closed files removed, then new snapshots laid
    // over it; no snapshot is made for a closing file, so closed files end up absent.
    HashMap<VirtualFile, LastUpdateInfo> newUpdateFiles = new HashMap<>(myUpdateFiles);
    filesToClose.forEach(el -> newUpdateFiles.remove(el));
    newUpdateFiles.putAll(toUpdateCache);
    // The synced map is replaced wholesale by this deferred step.
    cacheUpdates.add(() -> {
      myUpdateFiles.clear();
      myUpdateFiles.putAll(newUpdateFiles);
    });

    // With no file request to send, external projects are left as they are and disk-change flags
    // are not consumed; only the updates queued so far run.
    if (toChange.isEmpty() && toClose.isEmpty() && toOpen.isEmpty() && toCloseByRename.isEmpty() && toOpenByRename.isEmpty()) {
      return new ServiceObjectWithCacheUpdate(null, cacheUpdates);
    }

    HashSet<VirtualFile> openOrUpdatedFiles = new HashSet<>(myOpenedFilesByEvent);
    openOrUpdatedFiles.addAll(newUpdateFiles.keySet());
    // External configs are recomputed from every file that will be open or synced after this
    // update.
    Set<VirtualFile> actualExternalConfigs = getNonStandardConfigsForFiles(openOrUpdatedFiles);
    Pair<Collection<TypeScriptCommandWithArguments>, Collection<TypeScriptCommandWithArguments>> openAndCloseExternals =
      getAndUpdateExternalConfigsCommand(actualExternalConfigs);

    cacheUpdates.add(() -> {
      myExternalConfigs.clear();
      myExternalConfigs.addAll(actualExternalConfigs);
    });

    Collection<TypeScriptCommandWithArguments> openExternal = openAndCloseExternals.getFirst();
    Collection<TypeScriptCommandWithArguments> closeExternal = openAndCloseExternals.getSecond();

    // Requests go out as project reloads, external project opens, closes under old paths, opens,
    // reopens under new paths, content changes, closes, and finally external project closes. An
    // external project is therefore registered before any file in this batch opens, and removed
    // only after this batch's closes.
    List<TypeScriptCommandWithArguments> result = new ArrayList<>();

    // Files opened in this update that are flagged as changed on disk add their configs to the
    // reload set, and their flags are cleared once the updates run.
    configsToReload.addAll(getConfigsForReload(filesToOpen));
    cacheUpdates.add(() -> myVfsChangedFiles.removeAll(ContainerUtil.intersection(filesToOpen, myVfsChangedFiles)));
    addReloadCommands(configsToReload, result);
    result.addAll(openExternal);
    result.addAll(toCloseByRename);
    result.addAll(toOpen);
    result.addAll(toOpenByRename);
    result.addAll(toChange);
    result.addAll(toClose);
    result.addAll(closeExternal);

    return new ServiceObjectWithCacheUpdate(new TypeScriptCommandSetRequest(result), cacheUpdates);
  }

  /**
   * Called for each file in the update and each file opened by event; an override can add the file
   * to filesToClose, or to toCloseByChangedType to also drop it from the opened-by-event set.
   */
  protected void addFileIfInvalid(@NotNull VirtualFile file,
                                  @NotNull Set<VirtualFile> filesToClose,
                                  @NotNull Set<VirtualFile> toCloseByChangedType) {
    // Hook for subclasses; does nothing by default
  }

  /**
   * Runs the computation as a non-blocking read action tied to this cache's disposal, then applies
   * its deferred updates and returns its object. Such an action may be restarted when a write
   * action interrupts it, which is why the callable only collects updates. On cancellation null is
   * returned and no update runs, so the cache never records requests that were not sent.
   */
  @Nullable
  private JSLanguageServiceObject computeInNonBlockingReadAction(@NotNull Callable<ServiceObjectWithCacheUpdate> action) {
    try {
      ServiceObjectWithCacheUpdate update = ReadAction.nonBlocking(action).expireWith(this).executeSynchronously();
      return update.executeUpdates();
    }
    catch (ProcessCanceledException e) {
      return null;
    }
  }

  /**
   * Returns the configs of files about to open that are flagged as changed on disk; the flags are
   * read from a copy of the concurrent set.
   */
  @NotNull
  private Collection<TypeScriptConfig> getConfigsForReload( @NotNull Collection<VirtualFile> filesToOpen) {
    Set<VirtualFile> vfsFiles = new HashSet<>(myVfsChangedFiles);
    List<TypeScriptConfig> objects = new ArrayList<>();
    for (VirtualFile file : filesToOpen) {
      if (vfsFiles.contains(file)) {
        TypeScriptConfig config = getConfigForFile(file);
        objects.add(config);
      }
    }
    return objects;
  }

  private static void addReloadCommands(@NotNull Collection<TypeScriptConfig> configsToReload,
                                        @NotNull List<TypeScriptCommandWithArguments> result) {
    for (TypeScriptConfig config : configsToReload) {
      result.add(createReloadCommand(config));
    }
  }

  @NotNull
  private static TypeScriptReloadProjectsCommand createReloadCommand(@Nullable TypeScriptConfig config) {
    TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
    // A file without a config contributes null here, which yields a reload command whose project
    // file name is null.
    args.projectFileName = config != null ? LocalFilePath.create(TypeScriptConfigUtil.getConfigProjectFileName(config)) : null;
    return new TypeScriptReloadProjectsCommand(args);
  }

  /**
   * Protected hook for building open requests; it is declared nullable for overrides, though the
   * default always returns a command, which the update path adds to its lists as is.
   */
  @Nullable
  protected TypeScriptOpenEditorCommand createOpenCommand(@NotNull VirtualFile file,
                                            @NotNull LastUpdateInfo info,
                                            @Nullable CharSequence text,
                                            @Nullable final String projectFileName,
                                            final long timestamp) {
    return new TypeScriptOpenEditorCommand(file, timestamp, info.myContentLength, info.myLineCount, info.myLastLineStartOffset, text,
                                           projectFileName) ;
  }

  /**
   * Measures the text about to be sent: its length, line count and last line start offset, stamped
   * with the given timestamp and the file's current normalized path. For example, text "ab\ncd"
   * gives a content length of 5.
   */
  @NotNull
  private static LastUpdateInfo createLastUpdateInfo(@NotNull VirtualFile el,
                                                     @NotNull CharSequence text,
                                                     long newTimestamp) {
    int lineCount = TypeScriptServerServiceImpl.getLineCountForText(text);
    int lastLineStartOffset = TypeScriptServerServiceImpl.getLastLineStartOffsetFromText(text, lineCount);
    int newContentLength = text.length();
    String path = JSLanguageServiceUtil.normalizeNameAndPath(el);
    return new LastUpdateInfo(path, newTimestamp, newContentLength, lineCount, lastLineStartOffset);
  }

  /**
   * Every cached size is measured on this converted text, so open and change requests and their
   * stored baselines agree on the same line separators.
   */
  @NotNull
  protected final CharSequence getPreprocessedDocumentText(@NotNull VirtualFile file, @NotNull Document document) {
    return JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(myProject, getDocumentText(file, document), file);
  }

  /**
   * Overridable source of the document text before line separator conversion.
   */
  @NotNull
  protected CharSequence getDocumentText(@NotNull VirtualFile file, @NotNull Document document) {
    return document.getImmutableCharSequence();
  }

  /**
   * Diffs the recorded external configs against the ones now needed: with {A, B} recorded and {B,
   * C} needed, C is opened and A is closed. The caller replaces the record later through a
   * deferred update.
   */
  @NotNull
  private Pair<Collection<TypeScriptCommandWithArguments>, Collection<TypeScriptCommandWithArguments>> getAndUpdateExternalConfigsCommand(
                                                                                              @NotNull Set<VirtualFile> actualExternalConfigs) {
    Set<VirtualFile> toClose = new HashSet<>(myExternalConfigs);
    toClose.removeAll(actualExternalConfigs);

    Set<VirtualFile> toOpen = new HashSet<>(actualExternalConfigs);
    toOpen.removeAll(myExternalConfigs);
    return Pair.create(convertToCommands(toOpen, TypeScriptOpenExternalProjectRequest::new),
                       convertToCommands(toClose, TypeScriptCloseExternalProjectRequest::new));
  }

  /**
   * Null configs and configs with standard names are dropped; the result holds config files, so
   * several files under one config count once.
   */
  @RequiresReadLock
  @NotNull
  private Set<VirtualFile> getNonStandardConfigsForFiles(@NotNull Collection<VirtualFile> files) {
    return StreamEx.of(files)
      .map(file -> getConfigForFile(file))
      .nonNull()
      .filter(el -> TypeScriptConfigUtil.isNonStandardName(el))
      .map(el -> el.getConfigFile())
      .toSet();
  }

  /**
   * Clears the disk-change flag for a file.
   */
  public void removeVfsFile(@NotNull VirtualFile file) {
    myVfsChangedFiles.remove(file);
  }

  /**
   * Flags a file as changed on disk; its next open, by event or by update, adds a project reload
   * for its config.
   */
  public void addVfsFile(@NotNull VirtualFile file) {
    myVfsChangedFiles.add(file);
  }

  /**
   * Files whose normalized path is null are skipped and get no external project request.
   */
  @NotNull
  private static Set<TypeScriptCommandWithArguments> convertToCommands(@NotNull Set<? extends VirtualFile> toOpen,
                                                           @NotNull Function<? super String, ? extends TypeScriptCommandWithArguments> factory) {
    return toOpen.stream()
      .map(el -> JSLanguageServiceUtil.normalizeNameAndPath(el))
      .filter(el -> el != null)
      .map(el -> (TypeScriptCommandWithArguments)factory.fun(el))
      .collect(Collectors.toSet());
  }

  /**
   * The request carries the given path, which for a rename is the file's old path, while the file
   * itself is kept on the command.
   */
  @NotNull
  private static TypeScriptCloseEditorCommand createCloseCommand(@NotNull VirtualFile el, @Nullable String path) {
    TypeScriptFileObject object = new TypeScriptFileObject();
    object.file = LocalFilePath.create(path);
    return new TypeScriptCloseEditorCommand(object, el);
  }

  /**
   * Files in the update that the synced map does not hold yet.
   */
  private Collection<VirtualFile> getFilesToOpen(@NotNull Map<VirtualFile, Long> currentChangedFiles) {
    return ContainerUtil.filter(currentChangedFiles.keySet(), file -> !myUpdateFiles.containsKey(file));
  }

  /**
   * Timestamp rule by example: stored 100 with update 100 is unchanged and skipped, while update
   * 120, any negative update value, or a stored -1 counts as changed.
   */
  private Collection<VirtualFile> getFilesToChange(@NotNull Map<VirtualFile, Long> currentChangedFiles,
                                                   @NotNull Collection<VirtualFile> filesToOpen) {
    List<VirtualFile> realChangedFiles = new ArrayList<>();
    currentChangedFiles.forEach((file, modified) -> {
      if (filesToOpen.contains(file)) return;

      LastUpdateInfo lastUpdateInfo = myUpdateFiles.get(file);
      // Every file not being opened is expected to be synced already; if it is not, an error is
      // logged and the file is left out.
      if (lastUpdateInfo == null) {
        JSLanguageServiceQueue.LOGGER.error("Incorrect cache");
        return;
      }
      long timeStamp = lastUpdateInfo.myTimestamp;
      if (modified < 0 || timeStamp == -1 || modified != timeStamp) {
        realChangedFiles.add(file);
      }
    });

    return realChangedFiles;
  }

  /**
   * Protected so subclasses can change which synced files close.
   */
  @NotNull
  protected Set<VirtualFile> getFilesToClose(@NotNull Map<VirtualFile, Long> currentChangedFiles) {
    Set<VirtualFile> toClose = new HashSet<>();
    for (VirtualFile file : myUpdateFiles.keySet()) {
      if (!currentChangedFiles.containsKey(file) && !myOpenedFilesByEvent.contains(file)) {
        toClose.add(file);
      }
    }
    return toClose;
  }

  /**
   * Clears the base cache data, then the external config, opened-by-event and synced file state.
   */
  @Override
  public void dispose() {
    clear();
    myExternalConfigs.clear();
    myOpenedFilesByEvent.clear();
    myUpdateFiles.clear();
  }

  /**
   * Pairs a request with the cache edits that should happen only once the request has been
   * produced.
   */
  private static final class ServiceObjectWithCacheUpdate {
    private final JSLanguageServiceObject myObject;
    private final List<Runnable> myUpdates;

    private ServiceObjectWithCacheUpdate(@Nullable JSLanguageServiceObject object, @NotNull List<Runnable> updates) {
      myObject = object;
      myUpdates = updates;
    }

    @Nullable
    public JSLanguageServiceObject executeUpdates() {
      for (Runnable update : myUpdates) {
        update.run();
      }

      return myObject;
    }
  }

  /**
   * Snapshot of what the service was last given for one file: update timestamp, content length,
   * line count, last line start offset, and the normalized path it was sent under; change requests
   * for the file are built from these values.
   */
  public static class LastUpdateInfo {
    public final long myTimestamp;
    public final long myContentLength;
    public final int myLineCount;
    public final int myLastLineStartOffset;
    public final String myLastPath;

    /**
     * Copies a snapshot with only the path replaced; used when a renamed file is reopened.
     */
    LastUpdateInfo(@NotNull LastUpdateInfo toCopy, @NotNull String newPath) {
      myTimestamp = toCopy.myTimestamp;
      myContentLength = toCopy.myContentLength;
      myLineCount = toCopy.myLineCount;
      myLastLineStartOffset = toCopy.myLastLineStartOffset;
      myLastPath = newPath;
    }

    LastUpdateInfo(String path, long timestamp, long contentLength, int lineCount, int lastLineStartOffset) {
      myTimestamp = timestamp;
      myContentLength = contentLength;
      myLineCount = lineCount;
      myLastLineStartOffset = lastLineStartOffset;
      myLastPath = path;
    }
  }
}
