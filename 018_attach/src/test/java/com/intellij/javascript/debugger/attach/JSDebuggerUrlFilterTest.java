/*
 * Checks the debugger link that the filter puts into project consoles. It covers which URLs in
 * printed text get a JSDebuggerStarterHyperlinkInfo, and what clicking one does with and without
 * Shift plus Ctrl (Cmd on macOS). Each test instance listens on the project's message bus,
 * recording the settings of every run scheduled, which must use the Debug executor, and every
 * notification shown. Clicks go through the IDE event queue to a panel whose listener navigates
 * the link.
 */
package com.intellij.javascript.debugger.attach;

import com.intellij.execution.ExecutionListener;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.IdeEventQueue;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType;
import com.intellij.mock.MockProject;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.SystemInfo;
import org.junit.jupiter.api.Test;

import javax.swing.JPanel;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JSDebuggerUrlFilterTest {
  static {
    PluginManagerCore.loadPlugins();
  }

  private static final String URL = "http://localhost:3000/";
  private final MockProject project = new MockProject();
  private final List<RunnerAndConfigurationSettings> runs = new ArrayList<>();
  private final List<Notification> shown = new ArrayList<>();
  /**
   * Stays 0 unless a link built with the counting opener is clicked.
   */
  private int opened;

  JSDebuggerUrlFilterTest() {
    project.getMessageBus().connect().subscribe(ExecutionManager.EXECUTION_TOPIC, new ExecutionListener() {
      @Override
      public void processStartScheduled(String executorId, ExecutionEnvironment env) {
        assertEquals("Debug", executorId);
        runs.add(env.getRunnerAndConfigurationSettings());
      }
    });
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, shown::add);
  }

  @Test
  void onlyLocalUrlsInAConsoleGetTheDebuggerLink() {
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.javascript.debugger.attach").getFailures());
    String text = "Listening on " + URL + "\nsee http://example.com/ and https://localhost:8443\nhttp://example.com/x -> http://127.0.0.1:8080/app.\n";
    ConsoleViewImpl console = print(text);
    assertEquals(URL, debuggerLink(console, text.indexOf(URL)).getUrl());
    // The link starts exactly at the URL; the space before it has no link.
    assertNull(console.getHyperlinkAt(text.indexOf(URL) - 1));
    int example = text.indexOf("http://example.com/");
    assertFalse(console.getHyperlinkAt(example) instanceof JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo);
    assertFalse(console.getHyperlinkAt(text.indexOf("https://localhost")) instanceof JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo);
    assertFalse(console.getHyperlinkAt(text.lastIndexOf("http://example.com/")) instanceof JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo);
    assertEquals("http://127.0.0.1:8080/app", debuggerLink(console, text.indexOf("http://127")).getUrl());
  }

  @Test
  void modifiedClickWithoutConfigurationCreatesATemporaryOne() {
    // With Shift plus the platform control key and no matching configuration, a temporary
    // configuration is created, selected and run. It is named after the URL without its scheme,
    // and the browser opener is not used.
    click(InputEvent.SHIFT_DOWN_MASK | controlMask());
    RunManagerImpl runManager = (RunManagerImpl)RunManager.getInstance(project);
    RunnerAndConfigurationSettings created = runManager.getSelectedConfiguration();
    assertEquals(List.of(created), runManager.getAllSettings());
    assertEquals(List.of(created), runs);
    assertTrue(created.isTemporary());
    assertEquals(URL, ((JavaScriptDebugConfiguration)created.getConfiguration()).getUri());
    assertEquals("localhost:3000/", created.getName());
    assertEquals(0, opened);
  }

  @Test
  void modifiedClickRunsTheOneMatchingConfiguration() {
    // Only the configuration whose URI equals the clicked URL exactly is run. The one with a
    // longer URI is not run, and no configuration is added.
    RunnerAndConfigurationSettings match = add(URL);
    add(URL + "other");
    click(InputEvent.SHIFT_DOWN_MASK | controlMask());
    assertEquals(List.of(match), runs);
    assertEquals(2, ((RunManagerImpl)RunManager.getInstance(project)).getAllSettings().size());
  }

  @Test
  void modifiedClickWithSeveralMatchesRunsNothingBeforeTheChoice() {
    // With two equal matches, nothing is scheduled and no configuration is added.
    add(URL);
    add(URL);
    click(InputEvent.SHIFT_DOWN_MASK | controlMask());
    assertEquals(List.of(), runs);
    assertEquals(2, ((RunManagerImpl)RunManager.getInstance(project)).getAllSettings().size());
  }

  @Test
  void plainClickOpensTheUrlAndHintsOnceUntilSwitchedOff() {
    // the link opens the URL through a counter in place of the browser
    HyperlinkInfo link = new JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo(URL, p -> opened++);
    // A plain click opens the URL and shows one hint. After "Do not ask me again", a second plain
    // click still opens the URL but shows no further notification.
    click(link, 0);
    assertEquals(1, opened);
    assertEquals(List.of(), runs);
    Notification hint = shown.get(0);
    assertTrue(hint.getContent().startsWith("Use " + (SystemInfo.isMac ? "Cmd" : "Ctrl") + "+Shift+click"));
    NotificationAction doNotAsk = (NotificationAction)hint.getActions().get(0);
    assertEquals("Do not ask me again", doNotAsk.getText());
    // The action event's data context answers null for every key.
    doNotAsk.actionPerformed(new AnActionEvent(id -> null), hint);
    click(link, 0);
    assertEquals(2, opened);
    assertEquals(1, shown.size());
  }

  private static int controlMask() {
    // macOS uses Cmd (META) where other systems use Ctrl, which matches the hint text checked in
    // the plain-click test.
    return SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
  }

  /** A console of the project, as the host makes one, with the text printed into it. */
  private ConsoleViewImpl print(String text) {
    ConsoleViewImpl console = new ConsoleViewImpl(project, true);
    console.print(text, ConsoleViewContentType.NORMAL_OUTPUT);
    // Flushing makes the deferred text, and so its links, present before getHyperlinkAt is asked.
    console.flushDeferredText();
    return console;
  }

  private static JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo debuggerLink(ConsoleViewImpl console, int offset) {
    return (JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo)console.getHyperlinkAt(offset);
  }

  private RunnerAndConfigurationSettings add(String uri) {
    RunManagerImpl runManager = (RunManagerImpl)RunManager.getInstance(project);
    // Each configuration is named c and differs only by the URI set after creation.
    RunnerAndConfigurationSettings settings = runManager.createConfiguration("c", JavascriptDebugConfigurationType.getTypeInstance());
    ((JavaScriptDebugConfiguration)settings.getConfiguration()).setUri(uri);
    runManager.addConfiguration(settings);
    return settings;
  }

  /** Clicks the debugger link of a console line. */
  private void click(int modifiers) {
    // Offset 13 is the length of "Listening on ", so it falls on the first character of the URL.
    click(debuggerLink(print("Listening on " + URL + "\n"), 13), modifiers);
  }

  /** Clicks a console link the way the host does: the click is dispatched by the event queue to the console. */
  private void click(HyperlinkInfo link, int modifiers) {
    JPanel console = new JPanel();
    console.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        link.navigate(project);
      }
    });
    // The event is a single click at (1, 1) with the given modifiers and no popup trigger.
    // navigate receives only the project, so the modifiers travel only on the event the queue
    // dispatches.
    IdeEventQueue.getInstance().dispatchEvent(new MouseEvent(console, MouseEvent.MOUSE_CLICKED, 0, modifiers, 1, 1, 1, false));
  }
}
