package com.intellij.httpClient.actions;

import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action on the HTTP request file of its data context, such as the links of the panel above a request file. */
public abstract class HttpRequestFileAction extends DumbAwareAction {
  protected HttpRequestFileAction(@NotNull String text) {
    super(text);
  }

  /**
   * Null unless the context file has the HTTP request file type, which is what disables subclasses
   * on other files.
   */
  protected static @Nullable VirtualFile getRequestFile(@NotNull AnActionEvent e) {
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    return file != null && FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE) ? file : null;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Being dumb-aware, this also runs during indexing; it needs only a project and a request
    // file.
    e.getPresentation().setEnabled(e.getProject() != null && getRequestFile(e) != null);
  }
}
