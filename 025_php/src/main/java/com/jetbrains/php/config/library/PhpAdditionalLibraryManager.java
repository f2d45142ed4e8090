/*
 * Keeps a URL-sorted list of extra library roots for a project and turns changes to that list into
 * project roots events. projectOpened subscribes this listener to project root events and
 * schedules a first update once the project is initialized; each later roots event schedules
 * another. An update asks the subclass's collectRoots, builds a new list under a lock, swaps it in
 * only when it differs, and then fires an empty roots change so the platform reindexes.
 * modifyLibraries instead merges one file into, or prunes invalid files from, the current list.
 * Static helpers remove a named module library from modules.
 */
package com.jetbrains.php.config.library;

import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.roots.impl.OrderEntryUtil;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.GuiUtils;
import com.intellij.util.Alarm;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.SortedList;
import com.intellij.workspaceModel.ide.impl.legacyBridge.project.ProjectRootManagerBridge;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpAdditionalLibraryManager implements ModuleRootListener, Disposable {
  /**
   * Compares URLs with ignoreCase false, so ordering is case-sensitive; both old and new lists use
   * it, which lets List.equals detect changes by position.
   */
  private static final Comparator<VirtualFile> FILE_COMPARATOR = (o1, o2) -> StringUtil.compare(o1.getUrl(), o2.getUrl(), false);

  private final Logger LOG;

  protected final Project myProject;
  /**
   * Guards the compare-and-replace of myRoots; readers go through the volatile field without
   * locking, because a list is fully built before it is published and is not mutated afterwards.
   */
  private final Object ROOTS_WRITE_LOCK = new Object();
  private volatile List<VirtualFile> myRoots = new SortedList<>(FILE_COMPARATOR);
  /**
   * Used only for the frequent-change warning; it starts at 0, so the first accepted change has a
   * huge delta and never warns.
   */
  private long myLastRootsChangeTimestampMillis;

  private final Alarm myUpdateLibraryAlarm;
  /**
   * When set in headless mode, updates run on the calling thread and applyRootsChange leaves
   * firing the library event to the caller.
   */
  protected boolean myWorkSynchronouslyInHeadlessEnvironment;

  protected PhpAdditionalLibraryManager(@NotNull Project project, @NotNull Logger logger) {
    myProject = project;
    LOG = logger;
    // The alarm has this manager as its parent disposable and runs requests on a pooled thread.
    myUpdateLibraryAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
  }

  public List<VirtualFile> getRoots() {
    // Because myRoots is replaced rather than mutated, this view stays a stable snapshot even if
    // an update swaps the field later.
    List<VirtualFile> roots = Collections.unmodifiableList(myRoots);
    LOG.trace("myRoots " + roots);

    return roots;
  }

  @SuppressWarnings("UnusedDeclaration")
  public void projectOpened() {
    if (myProject.isDefault()) {
      return;
    }
    // The connection's parent is the alarm, so the subscription ends when the alarm is disposed
    // together with this manager.
    myProject.getMessageBus().connect(myUpdateLibraryAlarm).subscribe(ProjectTopics.PROJECT_ROOTS, this);
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(this::scheduleLibraryUpdate);
  }

  public void rootsChanged(@NotNull ModuleRootEvent event) {
    if (myProject.isDefault()) {
      return;
    }
    LOG.trace("Roots changed " + event);
    scheduleLibraryUpdate();
  }

  private void scheduleLibraryUpdate() {
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      if (myWorkSynchronouslyInHeadlessEnvironment) {
        updateProjectLibrary(null);
      }
      else {
        ApplicationManager.getApplication().invokeLater(() -> updateProjectLibrary(null));
      }
    }
    else {
      // Cancel-then-add debounces updates: a burst of roots events less than 10 ms apart keeps
      // restarting the delay and yields a single update.
      myUpdateLibraryAlarm.cancelAllRequests();
      myUpdateLibraryAlarm.addRequest(() -> updateProjectLibrary(null), 10);
    }
  }

  /**
   * When changed is non-null, it receives whether the stored roots were replaced; null means the
   * caller ignores that result.
   */
  protected void updateProjectLibrary(@Nullable final AtomicBoolean changed) {
    if (myProject.isDisposed()) {
      return;
    }

    final Collection<VirtualFile> roots = collectRoots();
    // The project may be disposed while collectRoots is running, so this is checked again before
    // anything is applied.
    if (myProject.isDisposed()) {
      return;
    }

    if (LOG.isTraceEnabled()) {
      final StringBuilder stringBuilder = new StringBuilder("Found roots: ");
      for (VirtualFile root : roots) {
        stringBuilder.append(root.getPath()).append('\n');
      }
      LOG.trace(stringBuilder.toString());
    }

    // reset=true discards the stored roots, so the result is exactly the collected set.
    applyRootsChange(roots, true, false, changed);
  }

  /**
   * Builds the next list: with reset false it keeps current roots (skipping invalid ones when
   * removeInvalid) and then adds rootsToAdd. Example: stored [a, c], add [b] gives [a, b, c] with
   * reset false and just [b] with reset true.
   */
  private void applyRootsChange(@NotNull Collection<? extends VirtualFile> rootsToAdd,
                                boolean reset,
                                boolean removeInvalid,
                                @Nullable AtomicBoolean changed) {
    if (LOG.isTraceEnabled()) {
      StringBuilder sb = new StringBuilder("Applying change, reset ").append(reset).append(", removeInvalid ").append(removeInvalid).append("\nTo add:\n");
      for (VirtualFile file : rootsToAdd) {
        sb.append(file.getPath()).append('\n');
      }
      LOG.trace(sb.toString());
    }

    if (myProject.isDisposed()) {
      return;
    }

    final List<VirtualFile> newRoots = new SortedList<>(FILE_COMPARATOR);
    boolean isChanged;
    synchronized (ROOTS_WRITE_LOCK) {
      if (!reset) {
        for (VirtualFile file : myRoots) {
          if (removeInvalid && !file.isValid()) {
            continue;
          }
          LOG.trace("Retained " + file.getPath());
          newRoots.add(file);
        }
      }

      addPatchedRoots(rootsToAdd, newRoots);

      isChanged = !myRoots.equals(newRoots);
      if (isChanged) {
        final long timestamp = System.currentTimeMillis();
        final long delta = timestamp - myLastRootsChangeTimestampMillis;
        // A change arriving within 10 seconds of the previous accepted one only logs a warning; it
        // is still applied.
        if (delta < 10 * 1000) {
          LOG.warn("Frequent root change. Source " + getClass() + ", delta " + delta + ".\n" + getDescription(myRoots, newRoots));
        }
        myLastRootsChangeTimestampMillis = timestamp;
        myRoots = newRoots;
      }
    }

    // In headless synchronous mode the event is not fired here; setIncludePath fires it itself
    // after the update.
    if (isChanged && (!ApplicationManager.getApplication().isHeadlessEnvironment() || !myWorkSynchronouslyInHeadlessEnvironment)) {
      fireLibraryChanged(myProject);
    }

    // Set on every call that reaches this point, so an unchanged result reports false.
    if (changed != null) changed.set(isChanged);
  }

  /**
   * Builds the warning text: when sizes match, it also reports the first index whose files differ
   * by equals and their classes.
   */
  private static String getDescription(List<? extends VirtualFile> oldRoots, List<? extends VirtualFile> newRoots) {
    final String rootList = "Old roots: " + oldRoots + "\nNew Roots: " + newRoots;
    if (oldRoots.size() != newRoots.size()) {
      return rootList;
    }
    for (int i = 0; i < oldRoots.size(); i++) {
      final VirtualFile oldFile = oldRoots.get(i);
      final VirtualFile newFile = newRoots.get(i);
      if (!oldFile.equals(newFile)) {
        return rootList + ".\n Nonequality index " + i + ". Classes: old " + oldFile.getClass() + ", new " + newFile.getClass();
      }
    }
    return rootList + ". But all files are equal 0_o";
  }

  /**
   * Override hook for adjusting roots before they join the new list; the default adds them all,
   * and the sorted list places each by URL.
   */
  protected void addPatchedRoots(@NotNull Collection<? extends VirtualFile> rootsToAdd, @NotNull List<? super VirtualFile> newRoots) {
    LOG.trace("Added " + rootsToAdd);

    newRoots.addAll(rootsToAdd);
  }

  public static void fireLibraryChanged(@NotNull Project project) {
    final ProjectRootManagerEx projectRootManager = ProjectRootManagerEx.getInstanceEx(project);

    if ((projectRootManager instanceof ProjectRootManagerBridge) &&
        ((ProjectRootManagerBridge)projectRootManager).isFiringEvent()) {
      // skip while the bridge is already firing a roots event
      return;
    }

    // Runs a roots change with an empty body inside a write action, so listeners see an event
    // without any model edit.
    final Runnable writeAction = () -> WriteAction.run(() -> projectRootManager.makeRootsChange(EmptyRunnable.getInstance(), false, true));

    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      writeAction.run();
    }
    else {
      // Outside headless mode, the change waits until indexing is finished.
      DumbService.getInstance(project).runWhenSmart(writeAction);
    }
  }

  protected void modifyLibraries(@Nullable VirtualFile fileToAdd, boolean removeInvalidFiles) {
    if (myProject.isDisposed()) {
      return;
    }
    // With nothing to add and no pruning, the list cannot change, so nothing is done.
    if (fileToAdd == null && !removeInvalidFiles) {
      return;
    }

    LOG.trace("Modifying libraries");

    // reset false keeps the current roots and adds the single file, if any.
    applyRootsChange(fileToAdd == null ? Collections.emptyList() : Collections.singleton(fileToAdd), false, removeInvalidFiles, null);
  }

  @NotNull
  protected abstract Collection<VirtualFile> collectRoots();

  public static void deleteOldStyleLibrary(@NotNull final Project project, @NotNull final String libraryName) {
    // Runs on the event thread under the default modality and visits every module of the project.
    GuiUtils.invokeLaterIfNeeded(
      () -> {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
          deleteLibrary(libraryName, module);
        }
      }, ModalityState.defaultModalityState()
    );
  }

  public static void deleteLibrary(@NotNull final String libraryName, @NotNull final Module module) {
    // A read-only lookup first, so no write action starts when the module has no library with that
    // name.
    if (findLibraryByName(OrderEntryUtil.getModuleLibraries(ModuleRootManager.getInstance(module)), libraryName) == null) {
      return;
    }

    ApplicationManager.getApplication().runWriteAction((Runnable)() -> {
      final ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
      final LibraryTable.ModifiableModel libraryTableModel = model.getModuleLibraryTable().getModifiableModel();
      // Looks the library up again inside the write action, in the modifiable table that is being
      // edited.
      final Library lib = findLibraryByName(Arrays.asList(libraryTableModel.getLibraries()), libraryName);
      if (lib != null) {
        libraryTableModel.removeLibrary(lib);
        // The library table model is committed before the root model that owns it.
        libraryTableModel.commit();
        model.commit();
      }
      else {
        // Nothing was removed, so the unused modifiable model is disposed instead of committed.
        model.dispose();
      }
    });
  }

  @Nullable
  private static Library findLibraryByName(List<? extends Library> libraries, final String name) {
    // Returns the first library whose name equals the given name exactly, or null; libraries with
    // a null name never match.
    return ContainerUtil.find(libraries, library -> name.equals(library.getName()));
  }

  @Override
  public void dispose() {
  }
}
