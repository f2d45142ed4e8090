/*
 * Keeps a project's file watcher setup, saved to watcherTasks.xml: project-level tasks each paired
 * with an enabled flag, the names of application-wide global watchers switched on for this
 * project, and names of suppressed tasks. setTasks, addTask and setEnabledGlobalWatcherNames all
 * run onTasksUpdated, which resolves the enabled global watchers, rebuilds the set of configured
 * file type names, tells listeners on the UI thread whether any enabled task exists and whether
 * one syncs immediately, and restarts code analysis. findTasksForFile picks the enabled watchers
 * whose scope holds a file, adding project-level ones only for a trusted project and asking the
 * user when trust is undecided.
 */
package com.intellij.plugins.watcher.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.FwTaskConfigurationListener;
import com.intellij.plugins.watcher.config.WatchersConfigurable;
import com.intellij.util.EventDispatcher;
import com.intellij.util.SmartList;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The element from getState is written under this component name; loadState gets the same element
 * back.
 */
@State(name = "ProjectTasksOptions", storages = @Storage("watcherTasks.xml"))
public final class ProjectTasksOptions extends TasksPersistentComponent implements Disposable {
  /**
   * Attribute on the root element that holds all suppressed names joined with ';'.
   */
  private static final String SUPPRESSED_TASK_NAMES = "suppressed-tasks";
  /**
   * Child element holding one option element per enabled global watcher name, in its value
   * attribute.
   */
  private static final String ENABLED_GLOBAL = "enabled-global";
  private static final String TRUSTED_PROJECT_NOTIFICATION_GROUP_ID = "file.watchers.trusted.project.confirmation";
  private final Project myProject;
  /**
   * Non-null while the trust question is on screen; it is reset when the notification expires, so
   * only one is shown at a time.
   */
  private @Nullable Notification myUntrustedProjectNotification;

  /**
   * The list keeps the order used when saving and the set serves lookups; setSuppressedTaskNames
   * replaces both with immutable copies instead of changing them in place.
   */
  private volatile List<String> mySuppressedTaskNames = Collections.emptyList();
  private volatile Set<String> mySuppressedTaskNameSet = Collections.emptySet();
  /**
   * Names as saved; a name with no matching global watcher stays here but gets no entry in
   * myEnabledGlobalWatchers.
   */
  private final List<String> myEnabledGlobalWatcherNames = new ArrayList<>();
  /**
   * Resolved from the names by updateEnabledGlobalWatcherList each time onTasksUpdated runs.
   */
  private final List<TaskOptions> myEnabledGlobalWatchers = new ArrayList<>();
  /**
   * File type names of every global watcher and every project task, enabled or not, rebuilt by
   * onTasksUpdated.
   */
  private final Set<String> myConfiguredWatcherFileTypeNames = new HashSet<>();

  private final EventDispatcher<FwTaskConfigurationListener> myDispatcher =
    EventDispatcher.create(FwTaskConfigurationListener.class);

  public static ProjectTasksOptions getInstance(Project project) {
    return ServiceManager.getService(project, ProjectTasksOptions.class);
  }

  @SuppressWarnings({"WeakerAccess"}) // Used by service manager
  public ProjectTasksOptions(Project project) {
    myProject = project;
  }

  @Override
  public @Nullable Element getState() {
    Element element = createElementRespectEnabledState(getTasks());
    // The extra attribute and child element are added only when there is something to store.
    if (!mySuppressedTaskNames.isEmpty()) {
      String allSuppressedTaskNames = StringUtil.join(mySuppressedTaskNames, ";");
      element.setAttribute(SUPPRESSED_TASK_NAMES, allSuppressedTaskNames);
    }

    if (!myEnabledGlobalWatcherNames.isEmpty()) {
      Element enabledGlobalsElement = new Element(ENABLED_GLOBAL);
      for (String watcher : myEnabledGlobalWatcherNames) {
        enabledGlobalsElement.addContent(new Element("option").setAttribute("value", watcher));
      }
      element.addContent(enabledGlobalsElement);
    }

    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // setTasks already runs onTasksUpdated with the previous enabled global names; the
    // setEnabledGlobalWatcherNames call at the end runs it again with the loaded names.
    setTasks(loadFileWatcherList(state));

    String suppressedTaskNamesStr = state.getAttributeValue(SUPPRESSED_TASK_NAMES);
    if (!StringUtil.isEmptyOrSpaces(suppressedTaskNamesStr)) {
      // A stored value such as "a;b;a" ends up as [a, b], because setSuppressedTaskNames drops
      // repeats.
      setSuppressedTaskNames(StringUtil.split(suppressedTaskNamesStr, ";"));
    }
    else {
      setSuppressedTaskNames(Collections.emptyList());
    }

    Element enabledGlobalElement = state.getChild(ENABLED_GLOBAL);
    if (enabledGlobalElement != null) {
      List<String> enabledGlobalWatchers = new ArrayList<>();
      for (Element optionElement : enabledGlobalElement.getChildren("option")) {
        String value = optionElement.getAttributeValue("value");
        // Option elements with a blank or missing value are skipped.
        if (!StringUtil.isEmptyOrSpaces(value)) {
          enabledGlobalWatchers.add(value);
        }
      }

      setEnabledGlobalWatcherNames(enabledGlobalWatchers);
    }
    else {
      setEnabledGlobalWatcherNames(Collections.emptyList());
    }
  }

  public void addTaskConfigurationListener(@NotNull FwTaskConfigurationListener listener) {
    // The application-level watcher listener is added only along with the first listener, not once
    // per listener; both registrations end when this component is disposed.
    if (!myDispatcher.hasListeners()) {
      ApplicationTasksOptions.getInstance().addWatcherListListener(() -> onTasksUpdated(), this);
    }
    myDispatcher.addListener(listener, this);
  }

  @Override
  public void setTasks(List<Pair<TaskOptions, Boolean>> tasks) {
    super.setTasks(tasks);
    onTasksUpdated();
  }

  public void addTask(TaskOptions options, boolean isEnabled) {
    // Changes the list from getTasks in place, then refreshes the derived state the same way
    // setTasks does.
    getTasks().add(Pair.create(options, isEnabled));
    onTasksUpdated();
  }

  private void onTasksUpdated() {
    // Must come before fireConfigurationEvents, since hasEnabledTasks and
    // hasEnabledTasksWithImmediateSync read myEnabledGlobalWatchers.
    updateEnabledGlobalWatcherList();

    myConfiguredWatcherFileTypeNames.clear();
    for (TaskOptions watcher : ApplicationTasksOptions.getInstance().getGlobalWatchers()) {
      myConfiguredWatcherFileTypeNames.add(watcher.getFileType().getName());
    }

    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      myConfiguredWatcherFileTypeNames.add(task.first.getFileType().getName());
    }

    fireConfigurationEvents();

    // Restarting analysis lets highlighting reflect the new watcher setup.
    DaemonCodeAnalyzer.getInstance(myProject).restart();
  }

  private void updateEnabledGlobalWatcherList() {
    myEnabledGlobalWatchers.clear();
    for (TaskOptions watcher : ApplicationTasksOptions.getInstance().getGlobalWatchers()) {
      if (myEnabledGlobalWatcherNames.contains(watcher.getName())) {
        myEnabledGlobalWatchers.add(watcher);
      }
    }
  }

  private void fireConfigurationEvents() {
    // Both flags are computed now on the calling thread, so listeners get the state at the time of
    // the change even though delivery may happen later on the UI thread.
    final boolean hasEnabledTasks = hasEnabledTasks();
    final boolean hasEnabledTasksWithImmediateSync = hasEnabledTasksWithImmediateSync();

    UIUtil.invokeLaterIfNeeded(
      () -> myDispatcher.getMulticaster().taskConfigurationChanged(hasEnabledTasks, hasEnabledTasksWithImmediateSync));
  }

  public boolean hasEnabledTasks() {
    // One enabled global watcher is enough, whatever the flags of the project tasks.
    if (!myEnabledGlobalWatchers.isEmpty()) {
      return true;
    }

    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      if (Boolean.TRUE.equals(task.getSecond())) {
        return true;
      }
    }
    return false;
  }

  public boolean hasEnabledTasksWithImmediateSync() {
    for (TaskOptions watcher : myEnabledGlobalWatchers) {
      if (watcher.isImmediateSync()) {
        return true;
      }
    }

    // Project tasks count only when their enabled flag is true.
    for (Pair<TaskOptions, Boolean> pair : getTasks()) {
      if (Boolean.TRUE.equals(pair.getSecond()) && pair.first.isImmediateSync()) {
        return true;
      }
    }
    return false;
  }

  public void setSuppressedTaskNames(@NotNull List<String> suppressedTaskNames) {
    ImmutableList<String> immutableList = ImmutableList.copyOf(suppressedTaskNames);
    ImmutableSet<String> immutableSet = ImmutableSet.copyOf(immutableList);
    mySuppressedTaskNames = immutableList;
    mySuppressedTaskNameSet = immutableSet;

    // ImmutableSet.copyOf drops repeats, so the sizes differ only when the input repeated a name;
    // for [a, b, a] the set has 2 entries and the list 3, so the list is rebuilt without the
    // repeat.
    if (immutableSet.size() != immutableList.size()) {
      List<String> mutableCopy = new ArrayList<>(immutableList);
      ContainerUtil.removeDuplicates(mutableCopy);
      mySuppressedTaskNames = ImmutableList.copyOf(mutableCopy);
      mySuppressedTaskNameSet = ImmutableSet.copyOf(mutableCopy);
    }
  }

  public @NotNull List<String> getEnabledGlobalWatcherNames() {
    // Callers get a copy and cannot change the stored names.
    return ImmutableList.copyOf(myEnabledGlobalWatcherNames);
  }

  public void setEnabledGlobalWatcherNames(@NotNull List<String> enabledGlobalWatcherNames) {
    myEnabledGlobalWatcherNames.clear();
    myEnabledGlobalWatcherNames.addAll(enabledGlobalWatcherNames);

    // Refreshes the resolved global watchers and fires listener events for the new names.
    onTasksUpdated();
  }

  public @NotNull List<TaskOptions> findTasksForFile(@NotNull VirtualFile file) {
    if (ProjectUtil.isProjectOrWorkspaceFile(file) ||
        Comparing.equal(file.getNameSequence(), "npm-debug.log", file.isCaseSensitive())) {
      return Collections.emptyList(); // internal files are never watched
    }

    // Returns early when nothing is configured, before any read action.
    if (getTasks().isEmpty() && myEnabledGlobalWatchers.isEmpty()) {
      return Collections.emptyList();
    }

    // Scopes are checked inside read actions; project tasks whose flag is false are skipped.
    List<TaskOptions> projectLevelTasks = ReadAction.compute(() -> {
      List<TaskOptions> result1 = new SmartList<>();
      for (Pair<TaskOptions, Boolean> task : getTasks()) {
        boolean enabled = task.getSecond();
        if (!enabled) continue;
        TaskOptions options = task.getFirst();
        if (options.getFileScope(myProject).contains(file)) {
          result1.add(options);
        }
      }
      return result1;
    });
    List<TaskOptions> globalTasks = ReadAction.compute(
      () -> ContainerUtil.filter(myEnabledGlobalWatchers, watcher -> watcher.getFileScope(myProject).contains(file)));

    // Matching global watchers are always returned; project tasks are added only when the project
    // is trusted, and when trust is undecided they are left out of this result while the user is
    // asked.
    List<TaskOptions> result = new ArrayList<>(globalTasks);
    ThreeState trustedState = TrustedProjects.getTrustedState(myProject);
    if (trustedState == ThreeState.YES) {
      result.addAll(projectLevelTasks);
    }
    else if (trustedState == ThreeState.UNSURE && !projectLevelTasks.isEmpty()) {
      showTrustedProjectConfirmation();
    }
    return result;
  }

  private void showTrustedProjectConfirmation() {
    // A notification is already showing, so no second one is created.
    if (myUntrustedProjectNotification != null) return;

    String title = BackgroundTaskBundle.message("untrusted.project.contains.enabled.file.watchers.title");
    String content = BackgroundTaskBundle.message("untrusted.project.contains.enabled.file.watchers.question");
    myUntrustedProjectNotification =
      new Notification(TRUSTED_PROJECT_NOTIFICATION_GROUP_ID, null, title, null, content, NotificationType.INFORMATION, null);
    // Clearing the field on expiry lets a later call show the question again.
    myUntrustedProjectNotification.whenExpired(() -> myUntrustedProjectNotification = null);
    // Allow marks the project trusted and Disallow disables every project task, and both close the
    // notification; the review action opens the watcher settings and leaves it open.
    myUntrustedProjectNotification.addAction(
      NotificationAction.createSimpleExpiring(BackgroundTaskBundle.message("untrusted.project.contains.enabled.file.watchers.allow"),
                                              () -> TrustedProjects.setTrusted(myProject, true)));
    myUntrustedProjectNotification.addAction(
      NotificationAction.createSimpleExpiring(BackgroundTaskBundle.message("untrusted.project.contains.enabled.file.watchers.disallow"),
                                              () -> disableProjectLevelWatchers()));
    myUntrustedProjectNotification.addAction(
      NotificationAction.createSimple(BackgroundTaskBundle.message("untrusted.project.contains.enabled.file.watchers.review"), () -> {
        ShowSettingsUtil.getInstance().showSettingsDialog(myProject, WatchersConfigurable.class);
      }));
    myUntrustedProjectNotification.notify(myProject);
  }

  public boolean containWatcherWithFileType(@NotNull FileType type) {
    // Watchers that are switched off count too, since the set is built from all of them.
    return myConfiguredWatcherFileTypeNames.contains(type.getName());
  }

  public boolean hasWatcherWithName(@NotNull String name) {
    // Matches on name only, whether or not the watcher is enabled.
    for (TaskOptions watcher : ApplicationTasksOptions.getInstance().getGlobalWatchers()) {
      if (name.equals(watcher.getName())) {
        return true;
      }
    }

    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      if (name.equals(task.first.getName())) {
        return true;
      }
    }
    return false;
  }

  public boolean hasEnabledWatcherWithName(@NotNull String name) {
    // A saved enabled name counts even when no global watcher with that name exists now.
    if (myEnabledGlobalWatcherNames.contains(name)) {
      return true;
    }

    for (Pair<TaskOptions, Boolean> task : getTasks()) {
      if (name.equals(task.first.getName()) && task.second) {
        return true;
      }
    }

    return false;
  }

  public void disableWatcher(String name) {
    // When the name is an enabled global name, project tasks with the same name are left as they
    // are; this branch edits the lists directly and does not run onTasksUpdated, so listeners are
    // not called.
    if (myEnabledGlobalWatcherNames.removeIf(s -> s.equals(name))) {
      myEnabledGlobalWatchers.removeIf(watcher -> watcher.getName().equals(name));
    }
    else {
      List<Pair<TaskOptions, Boolean>> oldTasks = getTasks();
      int size = oldTasks.size();

      // Every project task with that name is replaced by a disabled copy, and setTasks then runs
      // the full update.
      List<Pair<TaskOptions, Boolean>> newTasks = new ArrayList<>(size);
      for (Pair<TaskOptions, Boolean> pair : oldTasks) {
        TaskOptions options = pair.getFirst();

        if (name.equals(options.getName())) {
          newTasks.add(Pair.create(options, false));
        }
        else {
          newTasks.add(pair);
        }
      }

      setTasks(newTasks);
    }
  }

  private void disableProjectLevelWatchers() {
    boolean changed = false;
    List<Pair<TaskOptions, Boolean>> oldTasks = getTasks();
    List<Pair<TaskOptions, Boolean>> newTasks = new ArrayList<>(oldTasks.size());
    for (var taskAndEnabled : oldTasks) {
      // changed is set only if some task was enabled, so setTasks and its events are skipped when
      // all are already off.
      if (taskAndEnabled.second) changed = true;
      newTasks.add(Pair.create(taskAndEnabled.first, false));
    }
    if (changed) {
      setTasks(newTasks);
    }
  }

  public boolean isWatcherEnabled(@NotNull TaskOptions watcher) {
    // Global watchers are compared by equals against the resolved enabled list; a project task
    // must also have its flag set.
    return myEnabledGlobalWatchers.contains(watcher) ||
           ContainerUtil.exists(getTasks(), watcherAndEnabled -> watcherAndEnabled.second && watcher.equals(watcherAndEnabled.first));
  }

  public boolean isSuppressedTaskName(@NotNull String taskName) {
    return mySuppressedTaskNameSet.contains(taskName);
  }

  public void suppressTaskName(@NotNull String taskName) {
    // Copies the list, appends, and hands it to setSuppressedTaskNames so the stored collections
    // are replaced rather than changed.
    if (!isSuppressedTaskName(taskName)) {
      List<String> list = new ArrayList<>(mySuppressedTaskNames);
      list.add(taskName);
      setSuppressedTaskNames(list);
    }
  }

  @Override
  public void dispose() {
  }
}
