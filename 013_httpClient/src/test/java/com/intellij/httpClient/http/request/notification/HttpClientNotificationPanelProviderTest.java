package com.intellij.httpClient.http.request.notification;

import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.mock.MockProject;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkLabel;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientNotificationPanelProviderTest {
  @Test
  void panelIsMadeForRequestFilesAndExposesFileAndLabels() throws Exception {
    FileTypeManager.getInstance().associateExtension(HttpRequestFileType.INSTANCE, "http");
    LocalFileSystem fs = LocalFileSystem.getInstance();
    VirtualFile requests = fs.findFileByNioFile(Files.createTempFile("requests", ".http"));
    VirtualFile text = fs.findFileByNioFile(Files.createTempFile("notes", ".txt"));
    HttpClientNotificationPanelProvider provider = new HttpClientNotificationPanelProvider();

    assertNull(provider.createNotificationPanel(text, null, new MockProject()));
    HttpClientNotificationPanel panel = provider.createNotificationPanel(requests, null, new MockProject());
    assertSame(requests, panel.getData(CommonDataKeys.VIRTUAL_FILE.getName()));
    HyperlinkLabel runAll = (HyperlinkLabel)panel.getData(HttpClientDataKeys.RUN_ALL_TOOLBAR_HYPERLINK_LABEL.getName());
    assertEquals("Run All", runAll.getText());
    assertEquals("Add Environment File", ((HyperlinkLabel)panel.getData(HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL.getName())).getText());
    assertNull(panel.getData("unknown"));
  }
}
