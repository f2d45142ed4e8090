/*
 * Creates the HTTP client's private environment file in the current directory. update hides and
 * disables the action when there is no project, when the private type has no file name, or when a
 * file of that name already exists there. actionPerformed passes that same file name for both name
 * arguments of createHttpClientEnvFile.
 */
package com.intellij.httpClient.actions.environment;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

/** Creates the private environment file in the current directory, unless it is there already. */
public class HttpRequestNewPrivateEnvironmentFileAction extends HttpRequestNewEnvironmentFileAction {
  public HttpRequestNewPrivateEnvironmentFileAction() {
    super(RestClientBundle.messagePointer("http.request.new.private.environment.file.action.text"),
          RestClientBundle.messagePointer("http.request.new.private.environment.file.action.description"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    String filename = getEnvFilename(EnvironmentType.PRIVATE);
    // setEnabledAndVisible hides the action rather than only greying it out.
    e.getPresentation().setEnabledAndVisible(e.getProject() != null && filename != null && !isFileExistsInCurrentDirectory(e, filename));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    String filename = getEnvFilename(EnvironmentType.PRIVATE);
    // The name is looked up again here; update offers the action only when it is non-null.
    createHttpClientEnvFile(e, filename, filename);
  }
}
