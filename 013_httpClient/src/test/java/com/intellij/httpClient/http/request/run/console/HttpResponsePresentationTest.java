/*
 * Checks what a response presentation sends to a printer that records each piece as its content
 * type or file type name, a colon and the text, so the tests compare the exact sequence. print
 * always passes plain text as the file type and a filter that accepts every type. The tests cover
 * a response saved to a file, an empty response with a cookie file in the project, a response
 * printed in place, and an error.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpResponsePresentationTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  /**
   * Filled by the printer below; the second part of the first test clears it before printing
   * again.
   */
  private final List<String> printed = new ArrayList<>();
  private final HttpClientMessagePrinter printer = new HttpClientMessagePrinter() {
    @Override
    public void print(String message, ConsoleViewContentType contentType) {
      printed.add(contentType + ":" + message);
    }

    @Override
    public void printAsFileType(String message, FileType fileType) {
      printed.add(fileType.getName() + ":" + message);
    }
  };

  private void print(HttpResponsePresentation presentation, MockProject project, String path) {
    // The path may be null for a response not saved to a file.
    presentation.print(project, printer, path, PlainTextFileType.INSTANCE, type -> true, null);
  }

  @Test
  void savedResponsePrintsHeaderPathStatusAndCookieNote() throws Exception {
    Path base = Files.createTempDirectory("project");
    MockProject project = new MockProject("p", base.toString(), false);
    // With a request line and a saved path, the request, a line break, "> " with the path and the
    // status are printed, but not the body text.
    HttpResponsePresentation response = HttpResponsePresentation.createResponse("GET http://h/", "{}", "200 OK", false, true);
    print(response, project, "/log/a.json");
    assertEquals(List.of("SYSTEM_OUTPUT:GET http://h/", "SYSTEM_OUTPUT:\n", "NORMAL_OUTPUT:> /log/a.json", "NORMAL_OUTPUT:\n\n",
                         "SYSTEM_OUTPUT:200 OK\n"), printed);
    // A response saved to a file cannot be copied.
    assertFalse(response.canBeCopied());

    Path cookies = base.resolve(".idea/httpRequests/http-client.cookies");
    Files.createDirectories(cookies.getParent());
    // Tab-separated cookie file under .idea/httpRequests; its presence adds a note with its path
    // after the status.
    Files.writeString(cookies, "# domain\tpath\tname\tvalue\nh\t/\tid\t1\n");
    printed.clear();
    // An empty body prints a placeholder where the body would go.
    print(HttpResponsePresentation.createResponse(null, "", "204", false, true), project, null);
    assertEquals(List.of("NORMAL_OUTPUT:<Response body is empty>", "NORMAL_OUTPUT:\n\n", "SYSTEM_OUTPUT:204\n", "SYSTEM_OUTPUT:\n",
                         "SYSTEM_OUTPUT:Cookies are preserved between requests:", "NORMAL_OUTPUT:\n> " + cookies + "\n"), printed);
  }

  @Test
  void inplacePlainResponseIsPrintedAndCopiedAsItIs() {
    // Printed in place, the body itself appears, followed by line breaks and the status, and
    // copying gives the same text.
    HttpResponsePresentation response = HttpResponsePresentation.createResponse(null, "hello", "200 OK", true, false);
    print(response, new MockProject(), null);
    assertEquals(List.of("NORMAL_OUTPUT:hello", "SYSTEM_OUTPUT:\n\n", "SYSTEM_OUTPUT:200 OK\n"), printed);
    assertTrue(response.canBeCopied());
    assertEquals("hello", response.getStringToCopy(new MockProject(), null));
  }

  @Test
  void errorResponsePrintsOnlyItsText() {
    // An error prints only its text as error output, ignores the path and cannot be reformatted.
    HttpResponsePresentation error = HttpResponsePresentation.createErrorResponse("Connection refused");
    print(error, new MockProject(), "/ignored");
    assertEquals(List.of("ERROR_OUTPUT:Connection refused"), printed);
    assertFalse(error.canBeReformatted());
  }
}
