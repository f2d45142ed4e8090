/*
 * Application-level service that holds the global watchers, each with its enabled flag. loadState
 * goes through setTasks, so the registered listeners run after a load as well as after a direct
 * replace, and getState writes the enabled flags back out.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The global watchers, shared by all projects; a project runs those it has enabled by name. */
@State(name = "GlobalTasksOptions", storages = @Storage("watcherTasks.xml"))
public final class ApplicationTasksOptions extends TasksPersistentComponent {
  /**
   * A copy-on-write list lets the Disposer callback remove a listener while setTasks is running
   * through the listeners, without breaking that loop.
   */
  private final List<Runnable> myWatcherListListeners = new CopyOnWriteArrayList<>();

  public static ApplicationTasksOptions getInstance() {
    return ApplicationManager.getApplication().getService(ApplicationTasksOptions.class);
  }

  public @NotNull List<TaskOptions> getGlobalWatchers() {
    List<TaskOptions> watchers = new ArrayList<>();
    // Builds a new list of the watchers alone, without their enabled flags.
    for (Pair<TaskOptions, Boolean> task : getTasks()) watchers.add(task.first);
    return watchers;
  }

  /** The listener is told whenever the global watcher list is replaced, until parentDisposable is disposed. */
  public void addWatcherListListener(@NotNull Runnable listener, @NotNull Disposable parentDisposable) {
    myWatcherListListeners.add(listener);
    Disposer.register(parentDisposable, () -> myWatcherListListeners.remove(listener));
  }

  @Override
  public void setTasks(List<Pair<TaskOptions, Boolean>> tasks) {
    super.setTasks(tasks);
    // Listeners run after the new list is stored, so they read the new list, and they run on the
    // thread that called setTasks.
    myWatcherListListeners.forEach(Runnable::run);
  }

  @Override
  public Element getState() {
    return createElementRespectEnabledState(getTasks());
  }

  @Override
  public void loadState(@NotNull Element state) {
    setTasks(loadFileWatcherList(state));
  }
}
