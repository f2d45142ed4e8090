package com.intellij.javascript.debugger.attach;

import com.intellij.execution.ExecutionListener;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.IdeEventQueue;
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
  private static final String URL = "http://localhost:3000/";
  private final MockProject project = new MockProject();
  private final List<RunnerAndConfigurationSettings> runs = new ArrayList<>();
  private final List<Notification> shown = new ArrayList<>();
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
  void onlyLocalUrlsGetTheDebuggerLink() {
    JSDebuggerUrlFilter filter = new JSDebuggerUrlFilter(project);
    String local = "Listening on " + URL;
    Filter.ResultItem item = filter.applyFilter(local, 100).getResultItems().get(0);
    assertEquals(100 - URL.length(), item.getHighlightStartOffset());
    assertEquals(URL, ((JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo)item.getHyperlinkInfo()).getUrl());

    assertNull(filter.applyFilter("see http://example.com/ and https://localhost:8443", 50));

    List<Filter.ResultItem> items = filter.applyFilter("http://example.com/x -> http://127.0.0.1:8080/app.", 60).getResultItems();
    assertEquals(2, items.size());
    assertFalse(items.get(0).getHyperlinkInfo() instanceof JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo);
    assertEquals("http://127.0.0.1:8080/app", ((JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo)items.get(1).getHyperlinkInfo()).getUrl());
  }

  @Test
  void modifiedClickWithoutConfigurationCreatesATemporaryOne() {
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
    RunnerAndConfigurationSettings match = add(URL);
    add(URL + "other");
    click(InputEvent.SHIFT_DOWN_MASK | controlMask());
    assertEquals(List.of(match), runs);
    assertEquals(2, ((RunManagerImpl)RunManager.getInstance(project)).getAllSettings().size());
  }

  @Test
  void modifiedClickWithSeveralMatchesRunsNothingBeforeTheChoice() {
    add(URL);
    add(URL);
    click(InputEvent.SHIFT_DOWN_MASK | controlMask());
    assertEquals(List.of(), runs);
    assertEquals(2, ((RunManagerImpl)RunManager.getInstance(project)).getAllSettings().size());
  }

  @Test
  void plainClickOpensTheUrlAndHintsOnceUntilSwitchedOff() {
    click(0);
    assertEquals(1, opened);
    assertEquals(List.of(), runs);
    Notification hint = shown.get(0);
    assertTrue(hint.getContent().startsWith("Use " + (SystemInfo.isMac ? "Cmd" : "Ctrl") + "+Shift+click"));
    NotificationAction doNotAsk = (NotificationAction)hint.getActions().get(0);
    assertEquals("Do not ask me again", doNotAsk.getText());
    doNotAsk.actionPerformed(new AnActionEvent(id -> null), hint);
    click(0);
    assertEquals(2, opened);
    assertEquals(1, shown.size());
  }

  private static int controlMask() {
    return SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
  }

  private RunnerAndConfigurationSettings add(String uri) {
    RunManagerImpl runManager = (RunManagerImpl)RunManager.getInstance(project);
    RunnerAndConfigurationSettings settings = runManager.createConfiguration("c", JavascriptDebugConfigurationType.getTypeInstance());
    ((JavaScriptDebugConfiguration)settings.getConfiguration()).setUri(uri);
    runManager.addConfiguration(settings);
    return settings;
  }

  /** Clicks a console link the way the host does: the click is dispatched by the event queue to the console. */
  private void click(int modifiers) {
    HyperlinkInfo open = p -> opened++;
    HyperlinkInfo link = new JSDebuggerUrlFilter.JSDebuggerStarterHyperlinkInfo(URL, open);
    JPanel console = new JPanel();
    console.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        link.navigate(project);
      }
    });
    IdeEventQueue.getInstance().dispatchEvent(new MouseEvent(console, MouseEvent.MOUSE_CLICKED, 0, modifiers, 1, 1, 1, false));
  }
}
