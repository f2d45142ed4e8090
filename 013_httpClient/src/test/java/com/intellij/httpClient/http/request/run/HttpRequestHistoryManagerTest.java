package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.mock.MockProject;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestHistoryManagerTest {
  private final MockProject project = new MockProject();
  private final HttpRequestHistoryManager manager = new HttpRequestHistoryManager(project);

  private HttpRequestPsiFile logWith(int entries) {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < entries; i++) text.append("GET http://h/").append(i).append("\n\n<> old-").append(i).append(".json\n\n###\n\n");
    HttpRequestPsiFile log = HttpRequestPsiFactory.createFile(project, "http-requests-log.http", text.toString(), null, null);
    manager.setLogFile(log);
    return log;
  }

  private static RestClientRequest request(String url) {
    RestClientRequest request = new RestClientRequest();
    request.url = url;
    return request;
  }

  @Test
  void logKeepsNewestFiftyRequestsNewestFirst() {
    HttpRequestPsiFile log = logWith(50);
    List<String> processed = new ArrayList<>();
    manager.addToHistory(request("http://h/new"), null, processed::add);

    String text = PsiDocumentManager.getInstance(project).getDocument(log).getText();
    assertTrue(text.startsWith("GET http://h/new\n"), text);
    assertEquals(50, HttpRequestPsiUtils.getRequestBlocks(HttpRequestPsiFactory.createDummyFile(project, text)).length);
    assertTrue(text.contains("GET http://h/48\n"));
    assertFalse(text.contains("GET http://h/49\n"));
    assertEquals(java.util.Collections.singletonList(null), processed);
  }

  @Test
  void shortLogOnlyGrowsAndDisabledLoggingWritesNothing() {
    HttpRequestPsiFile log = logWith(2);
    manager.addToHistory(request("http://h/new"), null);
    String text = PsiDocumentManager.getInstance(project).getDocument(log).getText();
    assertTrue(text.startsWith("GET http://h/new\n") && text.contains("GET http://h/1\n"));

    RestClientRequest silent = request("http://h/silent");
    silent.config.setLogResponse(false);
    List<String> processed = new ArrayList<>();
    manager.addToHistory(silent, null, processed::add);
    assertEquals(text, PsiDocumentManager.getInstance(project).getDocument(log).getText());
    assertEquals(1, processed.size());
    assertNotNull(processed.get(0));
  }

  @Test
  void responseIsSavedUnderAUniqueDatedNameAndEvictedResponsesAreDeleted() throws Exception {
    Path dir = Files.createTempDirectory("httpRequests");
    Files.createFile(dir.resolve("2020-01-01T120000.200.json"));
    Files.createFile(dir.resolve("old-0.json"));
    Files.createFile(dir.resolve("old-49.json"));
    VirtualFile vDir = LocalFileSystem.getInstance().findFileByNioFile(dir);
    PsiDirectory psiDir = new PsiDirectory() {
      @Override public VirtualFile getVirtualFile() { return vDir; }
      @Override public PsiDirectory getParent() { return null; }
      @Override public PsiFile[] getFiles() { return PsiFile.EMPTY_ARRAY; }
      @Override public ASTNode getNode() { return null; }
      @Override public String getText() { return null; }
    };
    HttpRequestHistoryManager dated = new HttpRequestHistoryManager(project) {
      @Override
      protected String timeToFileName(long startTimeMs) {
        return "2020-01-01T120000";
      }
    };
    String text = logWith(50).getText();
    HttpRequestPsiFile log = HttpRequestPsiFactory.createFile(project, "http-requests-log.http", text, null, psiDir);
    dated.setLogFile(log);
    List<String> processed = new ArrayList<>();
    dated.addToHistory(request("http://h/new"), new RestClientResponse(200, "OK", "application/json", "{}"), processed::add);

    assertEquals(List.of("2020-01-01T120000-1.200.json"), processed);
    assertEquals("{}", Files.readString(dir.resolve("2020-01-01T120000-1.200.json")));
    assertTrue(PsiDocumentManager.getInstance(project).getDocument(log).getText().startsWith(
      "GET http://h/new\n\n<> 2020-01-01T120000-1.200.json\n"));
    assertFalse(Files.exists(dir.resolve("old-49.json")));
    assertTrue(Files.exists(dir.resolve("old-0.json")));
  }
}
