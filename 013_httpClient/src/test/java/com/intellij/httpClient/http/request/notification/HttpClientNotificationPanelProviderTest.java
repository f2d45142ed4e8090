/*
 * Tests the notification panel that the registered provider attaches to request files. panel looks
 * the provider up among editor notification providers and asks it for a panel for a file with no
 * editor; link finds a hyperlink label in that panel by its text. The first test checks which
 * files get a panel and what data the panel exposes; the second clicks the links and checks the
 * document, the selected editor and the request log they change. Fields are set per test instance,
 * so each test works in its own temporary project directory.
 */
package com.intellij.httpClient.http.request.notification;

import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.util.ui.UIUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientNotificationPanelProviderTest {
  /**
   * A new directory per test instance, so files made by one test are absent in the other.
   */
  private final Path base = Files.createTempDirectory("project");
  private final MockProject project = new MockProject("p", base.toString(), false);
  private final LocalFileSystem fs = LocalFileSystem.getInstance();

  /**
   * Declared only so the field initialisers may throw the checked exception from
   * createTempDirectory.
   */
  HttpClientNotificationPanelProviderTest() throws Exception {
  }

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  private HttpClientNotificationPanel panel(VirtualFile file) {
    EditorNotifications.Provider<?> provider = new ExtensionPointName<EditorNotifications.Provider<?>>("com.intellij.editorNotificationProvider")
      .getExtensionList().stream().filter(HttpClientNotificationPanelProvider.class::isInstance).findFirst().orElseThrow();
    // The editor argument is null; the cast fails the test if the provider returns another panel
    // type.
    return (HttpClientNotificationPanel)provider.createNotificationPanel(file, null, project);
  }

  private static HyperlinkLabel link(Container container, String text) {
    // Returns the first label in the panel's component tree whose text matches exactly.
    return UIUtil.uiTraverser(container).filter(HyperlinkLabel.class).find(label -> text.equals(label.getText()));
  }

  @Test
  void panelIsMadeForRequestFilesAndExposesProjectFileAndLabels() throws Exception {
    VirtualFile requests = fs.findFileByNioFile(Files.createFile(base.resolve("requests.http")));
    VirtualFile text = fs.findFileByNioFile(Files.createFile(base.resolve("notes.txt")));

    // A .txt file gets no panel; only the .http file does.
    assertNull(panel(text));
    HttpClientNotificationPanel panel = panel(requests);
    assertSame(project, panel.getData(CommonDataKeys.PROJECT.getName()));
    assertSame(requests, panel.getData(CommonDataKeys.VIRTUAL_FILE.getName()));
    // The run-all data key must return the very label shown with the text "Run All".
    assertSame(link(panel, "Run All"), panel.getData(HttpClientDataKeys.RUN_ALL_TOOLBAR_HYPERLINK_LABEL.getName()));
    assertEquals("Add Environment File", ((HyperlinkLabel)panel.getData(HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL.getName())).getText());
    // Keys the panel does not know give null.
    assertNull(panel.getData("unknown"));
  }

  @Test
  void linksAddARequestRunAllRequestsAndShowTheHistory() throws Exception {
    // Binds an ephemeral loopback port and closes it at once, leaving a port nothing listens on,
    // so the requests fail without reaching a server.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    VirtualFile requests = fs.findFileByNioFile(Files.writeString(
      base.resolve("requests.http"), "GET http://localhost:" + closedPort + "/a\n\n###\n\nGET http://localhost:" + closedPort + "/b\n"));
    HttpClientNotificationPanel panel = panel(requests);

    // A new empty request "GET " and a separator are inserted at the top, and the caret lands
    // after "GET ", at offset 4.
    link(panel, "Add Request").doClick();
    assertTrue(FileDocumentManager.getInstance().getDocument(requests).getText().startsWith("GET \n\n###\n\nGET http://localhost:"));
    assertEquals(requests, FileEditorManager.getInstance(project).getSelectedFiles()[0]);
    assertEquals(4, FileEditorManager.getInstance(project).getSelectedTextEditor().getCaretModel().getOffset());

    // Both requests are run; although they fail, each is still written to the request log.
    link(panel, "Run All").doClick();
    Path log = base.resolve(".idea/httpRequests/http-requests-log.http");
    // The log lists newest first: /b ran after /a, so it comes first.
    String expected = "GET http://localhost:" + closedPort + "/b\n\n###\n\nGET http://localhost:" + closedPort + "/a\n\n###\n\n";
    // The log may be written after the click returns, so this polls every 50 ms, up to 200 times,
    // about 10 seconds, until it holds the expected text.
    for (int i = 0; i < 200 && !(Files.exists(log) && Files.readString(log).equals(expected)); i++) Thread.sleep(50);
    assertEquals(expected, Files.readString(log));

    // The history link opens the request log itself in the editor.
    link(panel, "Requests History").doClick();
    assertEquals(fs.findFileByNioFile(log), FileEditorManager.getInstance(project).getSelectedFiles()[0]);
  }
}
