/*
 * Builds a minimal request from an endpoint's method and URL and appends its text to a shared
 * request file inside a write command. It then commits the document so the PSI sees the new text,
 * and passes the request of the file's last block to the subclass. The abstract members supply the
 * identity, display text, icon and grouping shown in the endpoint view.
 */
package com.intellij.httpClient.http.request.microservices;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.microservices.http.request.NavigatorHttpRequest;
import com.intellij.microservices.http.request.RequestNavigator;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens an HTTP request from an endpoint view in a request editor: the request is added to the end of the request file
 * {@value #GENERATED_REQUESTS_FILE_NAME} beside the request history, and its element there is handed to
 * {@link #performNavigation}; subclasses say where and how it opens.
 */
public abstract class RestClientRequestNavigatorBase implements RequestNavigator {
  private static final Logger LOG = Logger.getInstance(RestClientRequestNavigatorBase.class);
  public static final String GENERATED_REQUESTS_FILE_NAME = "generated-requests.http";

  public abstract @NotNull String getId();

  protected abstract void performNavigation(@NotNull NavigatablePsiElement psiElement);

  public abstract @Nullable Icon getIcon();

  public abstract @NotNull String getDisplayText();

  public abstract boolean hasTarget();

  public abstract @NotNull String getNavigationGroupName();

  @Override
  public abstract @NotNull String getNavigationMessage(@NotNull NavigatorHttpRequest request);

  @Override
  public void navigate(@NotNull Project project, @NotNull NavigatorHttpRequest request) {
    RestClientRequest restClientRequest = new RestClientRequest();
    restClientRequest.httpMethod = request.getRequestMethod();
    restClientRequest.url = request.getUrl();
    VirtualFile file;
    try {
      // If the file cannot be obtained, the failure is logged and navigation is dropped; nothing
      // else happens.
      file = HttpRequestHistoryManager.findFile(project, GENERATED_REQUESTS_FILE_NAME);
    }
    catch (IOException e) {
      LOG.warn("Cannot create " + GENERATED_REQUESTS_FILE_NAME, e);
      return;
    }
    Document document = FileDocumentManager.getInstance().getDocument(file);
    WriteCommandAction.writeCommandAction(project).run(() -> {
      // A newline is prepended only when the file is non-empty and does not already end in one. So
      // "GET /a" gains "\n" before the new request, while an empty file takes the request as it
      // is.
      String separator = document.getTextLength() == 0 || document.getText().endsWith("\n") ? "" : "\n";
      document.insertString(document.getTextLength(), separator + HttpRequestPsiConverter.toPsiHttpRequest(restClientRequest, null));
      // Committing here makes the PSI tree match the appended text. Without it, the blocks read
      // below would not include the new request.
      PsiDocumentManager.getInstance(project).commitDocument(document);
    });
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    HttpRequestBlock[] blocks = HttpRequestPsiUtils.getRequestBlocks(psiFile);
    // The text was inserted at the end of the document, so the last block holds the request just
    // added.
    performNavigation(blocks[blocks.length - 1].getRequest());
  }
}
