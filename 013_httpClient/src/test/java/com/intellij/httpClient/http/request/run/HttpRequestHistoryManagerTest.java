/*
 * Tests how the history manager records run requests in the request log under the project's
 * .idea/httpRequests directory and stores response bodies beside it. addToHistory takes a request,
 * an optional response and a callback, which receives the saved response file name, null when no
 * response was given, or a message when logging is refused. The first test starts from a full log
 * to check trimming; the second turns response logging off.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestHistoryManagerTest {
  private final Path base = Files.createTempDirectory("project");
  private final MockProject project = new MockProject("p", base.toString(), false);
  private final Path logDirectory = base.resolve(".idea/httpRequests");
  /**
   * Taken from a project rooted in this instance's own temporary directory, so each test sees its
   * own log.
   */
  private final HttpRequestHistoryManager manager = HttpRequestHistoryManager.getInstance(project);

  HttpRequestHistoryManagerTest() throws Exception {
  }

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  private static RestClientRequest request(String url) {
    RestClientRequest request = new RestClientRequest();
    request.url = url;
    return request;
  }

  /**
   * Formats one log entry as the manager writes it: the request line, a "<> file" line when a
   * response was saved, then the separator.
   */
  private static String entry(String url, String responseFile) {
    return "GET " + url + "\n\n" + (responseFile != null ? "<> " + responseFile + "\n\n" : "") + "###\n\n";
  }

  @Test
  void fullLogOnDiskKeepsItsNewestEntriesWholeAndDropsTheResponsesOfTheOthers() throws Exception {
    Files.createDirectories(logDirectory);
    StringBuilder old = new StringBuilder();
    // Seeds 50 old entries, each with an existing response file, so the log is already full when
    // the new requests arrive.
    for (int i = 0; i < 50; i++) {
      old.append(entry("http://h/" + i, "old-" + i + ".json"));
      Files.createFile(logDirectory.resolve("old-" + i + ".json"));
    }
    Files.writeString(logDirectory.resolve("http-requests-log.http"), old);
    String timestamp = manager.timeToFileName(System.currentTimeMillis());
    // Takes the response file names for this second and the next, so the new body needs a counter
    // whichever second the manager's clock reads.
    Files.createFile(logDirectory.resolve(timestamp + ".200.json"));
    Files.createFile(logDirectory.resolve(manager.timeToFileName(System.currentTimeMillis() + 1000) + ".200.json"));

    List<String> processed = new ArrayList<>();
    manager.addToHistory(request("http://h/first"), new RestClientResponse(200, "OK", "application/json", "{}"), processed::add);
    // A request without a response is still logged, and the callback gets null.
    manager.addToHistory(request("http://h/second"), null, processed::add);

    // the response file of the same second gets a counter
    assertTrue(processed.get(0).matches("\\d{4}-\\d\\d-\\d\\dT\\d{6}-1\\.200\\.json"), processed.get(0));
    assertEquals("{}", Files.readString(logDirectory.resolve(processed.get(0))));
    assertNull(processed.get(1));
    // Newest first: second, then first with its response file, then old entries 0 to 47; entries
    // 48 and 49 fall off, keeping 50 in all.
    StringBuilder expected = new StringBuilder(entry("http://h/second", null) + entry("http://h/first", processed.get(0)));
    for (int i = 0; i < 48; i++) expected.append(entry("http://h/" + i, "old-" + i + ".json"));
    assertEquals(expected.toString(), Files.readString(logDirectory.resolve("http-requests-log.http")));
    // Response files of kept entries stay on disk, those of dropped entries are deleted.
    assertTrue(Files.exists(logDirectory.resolve("old-47.json")));
    assertFalse(Files.exists(logDirectory.resolve("old-48.json")));
    assertFalse(Files.exists(logDirectory.resolve("old-49.json")));
  }

  @Test
  void disabledLoggingWritesNothingAndTellsTheProcessorWhy() throws Exception {
    RestClientRequest silent = request("http://h/silent");
    // With response logging off the manager refuses: the callback gets an explanatory message and
    // the log directory is never created.
    silent.config.setLogResponse(false);
    List<String> processed = new ArrayList<>();
    manager.addToHistory(silent, new RestClientResponse(200, "OK", "text/plain", "x"), processed::add);
    assertEquals(List.of("The response handler cannot run: logging of responses is turned off"), processed);
    assertFalse(Files.exists(logDirectory));
  }
}
