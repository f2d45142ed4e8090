/*
 * Checks that the plugin's registrations load and that the request navigator found through its
 * extension point writes endpoint requests into a generated request file and opens it. Both tests
 * need loadPlugins to run first, because extensions are looked up by extension point name. The
 * navigator test starts from a fresh temporary project directory, so the generated file holds only
 * the requests it adds.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.microservices.RestClientRequestEditorNavigator;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.microservices.http.request.NavigatorHttpRequest;
import com.intellij.microservices.http.request.RequestNavigator;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientEntryPointsTest {
  @BeforeAll
  static void loadPlugins() {
    // Runs once before any test; the extension lists queried below stay empty until plugins are
    // loaded.
    PluginManagerCore.loadPlugins();
  }

  /**
   * Minimal request carrying only a method and a URL, which is all the navigation message and
   * navigate use here.
   */
  private static NavigatorHttpRequest request(String method, String url) {
    return new NavigatorHttpRequest() {
      @Override
      public String getRequestMethod() {
        return method;
      }

      @Override
      public String getUrl() {
        return url;
      }
    };
  }

  @Test
  void everyRegistrationOfThePlugInLoads() {
    // An empty failure list means every registration of the plugin loaded without error.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.restClient").getFailures());
  }

  @Test
  void navigatorAddsTheEndpointsRequestToARequestFileAndOpensItThere() throws Exception {
    Path base = Files.createTempDirectory("project");
    MockProject project = new MockProject("p", base.toString(), false);
    // Picks the REST client navigator out of all registered navigators; orElseThrow fails the test
    // if it is not registered.
    RequestNavigator navigator = new ExtensionPointName<RequestNavigator>("com.intellij.microservices.requestNavigator").getExtensionList()
      .stream().filter(RestClientRequestEditorNavigator.class::isInstance).findFirst().orElseThrow();
    assertEquals("Open [GET] /users in HTTP Client", navigator.getNavigationMessage(request("GET", "/users")));

    // Two calls append to the same file in call order rather than creating two files.
    navigator.navigate(project, request("GET", "http://localhost/users"));
    navigator.navigate(project, request("POST", "http://localhost/orders"));
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(base.resolve(".idea/httpRequests/generated-requests.http"));
    String text = FileDocumentManager.getInstance().getDocument(file).getText();
    // Each request is followed by a blank line, the "###" separator and another blank line.
    assertEquals("GET http://localhost/users\n\n###\n\nPOST http://localhost/orders\n\n###\n\n", text);
    assertEquals(file, FileEditorManager.getInstance(project).getSelectedFiles()[0]);
    // The caret rests at the start of the last request added, the POST line.
    assertEquals(text.indexOf("POST"), FileEditorManager.getInstance(project).getSelectedTextEditor().getCaretModel().getOffset());
  }
}
