/*
 * Tests ProjectTasksOptions on a MockProject: how its state saves and loads, how project trust
 * decides which watchers apply to a file, what listeners receive on the event thread, how it copes
 * with an unknown file type and how it disables watchers by name. Before each test, the shared
 * application options are reset to hold one enabled global watcher named "global", which a project
 * runs only once it enables that name. Project watchers wait on trust, while the enabled global
 * watcher already applies in a project whose trust is undecided.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.ide.plugins.PluginManagerCore;
import org.junit.jupiter.api.BeforeAll;
import com.intellij.ide.impl.TrustedProjects;
import com.intellij.mock.MockProject;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThreeState;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ProjectTasksOptionsTest {
  @BeforeAll
  static void loadPlugins() {
    // Plugins are loaded once for the class so that the project and application services can be
    // resolved.
    PluginManagerCore.loadPlugins();
  }

  private final MockProject project = new MockProject();
  /**
   * Each test instance has its own mock project and options, but the application options are
   * shared, which is why setUp resets them.
   */
  private final ProjectTasksOptions options = ProjectTasksOptions.getInstance(project);
  private final TaskOptions global = new TaskOptions("global", "CSS", false);
  private final TaskOptions local = new TaskOptions("local", "CSS", true);

  @BeforeEach
  void setUp() {
    // The replace also runs any listeners that the application options hold.
    ApplicationTasksOptions.getInstance().setTasks(List.of(Pair.create(global, true)));
  }

  @Test
  void stateRoundTripKeepsTasksSuppressedAndEnabledGlobalNames() {
    options.setTasks(List.of(Pair.create(local, true), Pair.create(new TaskOptions("off", "CSS", false), false)));
    // The repeated "a" is saved once, in the order it first appears, giving "a;b".
    options.setSuppressedTaskNames(List.of("a", "b", "a"));
    options.setEnabledGlobalWatcherNames(List.of("global"));
    Element state = options.getState();
    assertEquals("a;b", state.getAttributeValue("suppressed-tasks"));

    // The saved state is loaded into another project's options, which shows the element alone
    // carries everything.
    ProjectTasksOptions restored = ProjectTasksOptions.getInstance(new MockProject());
    restored.loadState(state);
    // Disabled tasks are kept, in their saved order.
    assertEquals(List.of("local", "off"), restored.getTasks().stream().map(t -> t.first.getName()).toList());
    assertTrue(restored.hasEnabledWatcherWithName("local"));
    assertFalse(restored.hasEnabledWatcherWithName("off"));
    assertTrue(restored.getTasks().get(0).first.isImmediateSync());
    assertTrue(restored.isSuppressedTaskName("b"));
    assertEquals(List.of("global"), restored.getEnabledGlobalWatcherNames());

    // A blank suppressed-tasks value gives no names, and an element without children clears the
    // enabled global names and the tasks.
    Element blank = new Element("component").setAttribute("suppressed-tasks", " ");
    restored.loadState(blank);
    assertFalse(restored.isSuppressedTaskName("a"));
    assertTrue(restored.getEnabledGlobalWatcherNames().isEmpty());
    assertFalse(restored.hasEnabledTasks());
  }

  @Test
  void projectTasksRunOnlyInTrustedProjectAndUndecidedTrustAsksOnce() {
    List<Notification> shown = new ArrayList<>();
    // Collects every notification posted on the project's message bus.
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    options.setEnabledGlobalWatcherNames(List.of("global"));
    options.addTask(local, true);
    VirtualFile file = file("src", "a.css");

    // While trust is undecided, only the enabled global watcher applies; the second lookup adds no
    // second notification, so the user is asked only once.
    assertEquals(List.of(global), options.findTasksForFile(file));
    assertEquals(List.of(global), options.findTasksForFile(file));
    assertEquals(1, shown.size());
    // A .txt file matches no CSS watcher, and files under .idea get no watchers.
    assertTrue(options.findTasksForFile(file("src", "a.txt")).isEmpty());
    assertTrue(options.findTasksForFile(file(".idea", "a.css")).isEmpty());

    // Action 0 of the trust notification allows the project; it becomes trusted, and the project
    // watcher then follows the global one.
    perform(shown.get(0), 0); // allow
    assertEquals(ThreeState.YES, TrustedProjects.getTrustedState(project));
    assertEquals(List.of(global, local), options.findTasksForFile(file));
    // npm-debug.log at the root gets no watchers even in a trusted project.
    assertTrue(options.findTasksForFile(file("", "npm-debug.log")).isEmpty());
  }

  @Test
  void disallowDisablesProjectWatchersAndDeniedTrustAsksNothing() {
    List<Notification> shown = new ArrayList<>();
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
    options.addTask(local, true);
    assertTrue(options.findTasksForFile(file("src", "a.css")).isEmpty());
    // Action 1 disallows the project: it expires the notification and disables the project
    // watcher.
    perform(shown.get(0), 1); // disallow
    assertTrue(shown.get(0).isExpired());
    assertFalse(options.isWatcherEnabled(local));

    // With trust denied, even a re-enabled project watcher is withheld, and no second notification
    // appears.
    TrustedProjects.setTrusted(project, false);
    options.setTasks(List.of(Pair.create(local, true)));
    assertTrue(options.findTasksForFile(file("src", "a.css")).isEmpty());
    assertEquals(1, shown.size());
  }

  @Test
  void watchersOfAFileTypeNotInstalledLoadKeepingItsName() {
    // A watcher saved with the file type name "Stylus", which should load keeping that name.
    Element state = TasksPersistentComponent.createElementRespectEnabledState(
      List.of(Pair.create(new TaskOptions("styl", "Stylus", false), true)));
    // A no-op listener, so that the load runs while a listener is registered.
    options.addTaskConfigurationListener((enabled, immediate) -> { });
    ApplicationTasksOptions.getInstance().loadState(state);
    options.loadState(state);
    FileType stylus = options.getTasks().get(0).first.getFileType();
    assertEquals("Stylus", stylus.getName());
    // Each getFileType call builds a new placeholder, yet the check is expected to find the
    // watcher for the type read here.
    assertTrue(options.containWatcherWithFileType(stylus));
  }

  @Test
  void mutationsTellListenersOnTheEventThread() throws Exception {
    List<String> events = new ArrayList<>();
    options.addTaskConfigurationListener((enabled, immediate) -> {
      assertTrue(EventQueue.isDispatchThread());
      events.add(enabled + "/" + immediate);
    });
    options.addTask(local, true);
    options.disableWatcher("local");
    options.setEnabledGlobalWatcherNames(List.of("global"));
    ApplicationTasksOptions.getInstance().setTasks(List.of());
    // Posting an empty task and waiting for it makes sure every event queued before it has been
    // delivered.
    EventQueue.invokeAndWait(() -> { });
    // Traced: adding the immediate local watcher gives true/true; disabling it gives false/false;
    // enabling the non-immediate global gives true/false; emptying the application list removes
    // that global, giving false/false.
    assertEquals(List.of("true/true", "false/false", "true/false", "false/false"), events);
  }

  @Test
  void disablingAnEnabledGlobalLeavesSameNamedProjectTask() {
    // A project watcher that has the same name as the global one.
    TaskOptions sameName = new TaskOptions("global", "CSS", false);
    options.addTask(sameName, true);
    options.setEnabledGlobalWatcherNames(List.of("global"));
    assertTrue(options.isWatcherEnabled(global));
    // The first disable turns off only the enabled global; the second turns off the project
    // watcher of that name.
    options.disableWatcher("global");
    assertFalse(options.isWatcherEnabled(global));
    assertTrue(options.isWatcherEnabled(sameName));
    options.disableWatcher("global");
    assertFalse(options.hasEnabledTasks());
  }

  private static void perform(Notification notification, int index) {
    // The event's data context gives the notification for Notification.KEY and null for any other
    // id; index selects which action runs.
    notification.getActions().get(index).actionPerformed(new AnActionEvent(id -> Notification.KEY.is(id) ? notification : null));
  }

  private static VirtualFile file(String dir, String name) {
    // An empty dir gives a file with no parent; otherwise the parent is a root file named dir,
    // which is enough for the path checks above.
    VirtualFile parent = dir.isEmpty() ? null : file("", dir);
    return new VirtualFile() {
      @Override public String getName() { return name; }
      @Override public VirtualFile getParent() { return parent; }
    };
  }
}
