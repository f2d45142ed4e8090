/*
 * Tests the console that shows a single response: it prints the request text, the body and the
 * status, can reprint the body as another type through its first console action group, and lets
 * the copy-body action put the body on the clipboard. The second test checks that an error
 * response terminates the handler that the console's process handler wraps. The data context built
 * in the first test answers the project key itself and delegates every other key to the console
 * view.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.console.ConsoleViewWrapperBase;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.ide.CopyPasteManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class HttpSingleResponseConsoleTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void showsResponseReprintsItAsAnotherTypeAndCopiesItsBody() throws Exception {
    MockProject project = new MockProject();
    // The request text is printed at the top of the console before any response.
    HttpSingleResponseConsole console = new HttpSingleResponseConsole(
      project, "GET http://h/\n", new SMTRunnerConsoleProperties("HTTP"), new HttpClientRequestProcessHandler(null), false, true);
    // The response is set under id "1", then the file step for the same id completes without a
    // file; after both, the document holds request, body and status.
    console.setResponse("1", HttpResponsePresentation.createResponse(null, "{\"a\":1}", "200 OK", true, false), PlainTextFileType.INSTANCE);
    console.onResponseFileCreated("1", null);
    ConsoleViewImpl view = (ConsoleViewImpl)((ConsoleViewWrapperBase)console.getConsole()).getDelegate();
    // Moves buffered output into the document before it is read.
    view.flushDeferredText();
    assertEquals("GET http://h/\n{\"a\":1}\n\n200 OK\n", view.getEditor().getDocument().getText());

    DataContext data = id -> "project".equals(id) ? project : view.getData(id);
    // The first console action is the view-as group, whose toggle children are named after file
    // types.
    DefaultActionGroup viewAs = (DefaultActionGroup)console.getConsole().createConsoleActions()[0];
    ToggleAction asJson = (ToggleAction)Arrays.stream(viewAs.getChildren(null))
      .filter(a -> "JSON".equals(a.getTemplatePresentation().getText())).findFirst().orElseThrow();
    // Reprinting as JSON leaves this compact body unchanged, and the JSON toggle then reports
    // itself selected.
    asJson.setSelected(new AnActionEvent(data), true);
    view.flushDeferredText();
    assertEquals("GET http://h/\n{\"a\":1}\n\n200 OK\n", view.getEditor().getDocument().getText());
    assertTrue(asJson.isSelected(new AnActionEvent(data)));

    AnAction copy = ActionManager.getInstance().getAction("HTTPClient.CopyResponseBody");
    // update must enable the action from this data context before actionPerformed copies anything.
    AnActionEvent event = new AnActionEvent(data, new Presentation(), "RunnerToolbar");
    copy.update(event);
    assertTrue(event.getPresentation().isEnabled());
    copy.actionPerformed(event);
    // Only the body is copied, without the request line or status.
    assertEquals("{\"a\":1}", CopyPasteManager.getInstance().getContents().getTransferData(DataFlavor.stringFlavor));
  }

  @Test
  void errorResponseStopsTheHandlerTests() {
    // Handler whose termination the test observes; it is wrapped by the handler given to the
    // console.
    HttpClientRequestProcessHandler tests = new HttpClientRequestProcessHandler(null);
    HttpSingleResponseConsole console = new HttpSingleResponseConsole(
      new MockProject(), "GET http://h/\n", new SMTRunnerConsoleProperties("HTTP"), new HttpClientRequestProcessHandler(tests), true, false);
    // A response handler printer is available for this console.
    assertNotNull(console.getResponseHandlerPrinter());
    // Setting an error response must terminate the wrapped handler.
    console.setErrorResponse(null, HttpResponsePresentation.createErrorResponse("refused"));
    assertTrue(tests.isProcessTerminated());
  }
}
