/*
 * Opens the project's HTTP request history log in an editor and gives it focus. When the history
 * manager reports an invalid log file, an error dialog shows the exception's message instead.
 */
package com.intellij.httpClient.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.httpClient.http.request.run.HttpRequestInvalidLogFileException;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;

/** Opens the project's request history log in an editor. */
public class HttpRequestShowHistoryAction extends DumbAwareAction {
  public HttpRequestShowHistoryAction() {
    super(RestClientBundle.message("action.RESTClient.ShowHistory.text"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Enabled only with a project, because actionPerformed needs it to find the editor manager and
    // the history manager.
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    try {
      // The second argument true focuses the opened editor.
      FileEditorManager.getInstance(project).openFile(HttpRequestHistoryManager.getInstance(project).getLogFile().getVirtualFile(), true);
    }
    catch (HttpRequestInvalidLogFileException ex) {
      // The dialog's title is the action's own text.
      Messages.showErrorDialog(project, ex.getMessage(), RestClientBundle.message("action.RESTClient.ShowHistory.text"));
    }
  }
}
