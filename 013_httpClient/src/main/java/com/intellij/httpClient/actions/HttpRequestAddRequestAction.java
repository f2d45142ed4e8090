/*
 * Inserts a new, empty request at the very start of the current request file and puts the caret
 * where its URL belongs. The text comes from HttpRequestPsiConverter.toPsiHttpRequest for a
 * default RestClientRequest. It is inserted inside a write command and committed before
 * navigating.
 */
package com.intellij.httpClient.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;

import org.jetbrains.annotations.NotNull;

/**
 * Adds an empty GET request at the top of the file, ended by the separator of requests, and opens the file where its
 * URL goes.
 */
public class HttpRequestAddRequestAction extends HttpRequestFileAction {
  public HttpRequestAddRequestAction() {
    super(RestClientBundle.message("action.HTTPClient.AddRequest.notification.label"));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // Non-null only because update enables the action just for a project with a request file.
    VirtualFile file = getRequestFile(e);
    Document document = FileDocumentManager.getInstance().getDocument(file);
    RestClientRequest request = new RestClientRequest();
    WriteCommandAction.writeCommandAction(project).withName(RestClientBundle.message("action.HTTPClient.AddRequest.notification.label")).run(() -> {
      // A default request is GET with an empty URL and no headers, body or response file, so the
      // text is "GET \n\n###\n\n".
      document.insertString(0, HttpRequestPsiConverter.toPsiHttpRequest(request, null));
      // Committing brings the PSI in line with the changed document before the navigation below.
      PsiDocumentManager.getInstance(project).commitDocument(document);
    });
    // The offset is the method's length plus one space: "GET " gives 4, just after the method,
    // where the still empty URL goes.
    PsiNavigationSupport.getInstance().createNavigatable(project, file, (request.httpMethod + " ").length()).navigate(true);
  }
}
