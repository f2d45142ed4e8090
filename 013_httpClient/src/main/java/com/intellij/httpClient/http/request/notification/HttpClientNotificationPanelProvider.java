/*
 * Supplies the editor notification banner for HTTP request files: for each file opened in an
 * editor, it creates an HttpClientNotificationPanel only when the file has the HTTP request file
 * type. Because it is DumbAware, it also runs while indexing is in progress.
 */
package com.intellij.httpClient.http.request.notification;

import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientNotificationPanelProvider extends EditorNotifications.Provider<HttpClientNotificationPanel> implements DumbAware {
  /**
   * Key under which the editor stores this provider's panel, letting it be found or refreshed
   * later.
   */
  public static final Key<HttpClientNotificationPanel> PANEL_KEY = Key.create("HttpClientNotificationPanel");

  @NotNull
  @Override
  public Key<HttpClientNotificationPanel> getKey() {
    return PANEL_KEY;
  }

  @Override
  public @Nullable HttpClientNotificationPanel createNotificationPanel(@NotNull VirtualFile file,
                                                                       @NotNull FileEditor fileEditor,
                                                                       @NotNull Project project) {
    // Files of any other type get no banner.
    if (!FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE)) return null;

    // A fresh panel is built for each call, bound to the given project and file.
    return new HttpClientNotificationPanel(project, file);
  }
}
