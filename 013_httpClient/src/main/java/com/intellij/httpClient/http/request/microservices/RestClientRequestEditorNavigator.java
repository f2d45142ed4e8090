/*
 * Offers HTTP requests found by the microservices navigation framework as a target that opens the
 * matching request element in the editor. It supplies a fixed id, the HTTP request file type's
 * icon, bundle-based display and group texts, and a message built from the request's method and
 * URL, while the base class decides when performNavigation is called.
 */
package com.intellij.httpClient.http.request.microservices;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.microservices.http.request.NavigatorHttpRequest;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.NavigatablePsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RestClientRequestEditorNavigator extends RestClientRequestNavigatorBase {
  @NotNull
  @Override
  public String getId() {
    // Constant id that distinguishes this navigator from others.
    return "RestClientRequestEditorNavigator";
  }

  @Override
  protected void performNavigation(@NotNull NavigatablePsiElement psiElement) {
    // Passing true asks the element to take keyboard focus when it is opened.
    psiElement.navigate(true);
  }

  @Nullable
  @Override
  public Icon getIcon() {
    LanguageFileType fileType = HttpRequestLanguage.INSTANCE.getAssociatedFileType();
    // Yields no icon when the HTTP request language has no associated file type.
    return fileType != null ? fileType.getIcon() : null;
  }

  @NotNull
  @Override
  public String getDisplayText() {
    return RestClientBundle.message("http.request.navigator.rest.editor.display.text");
  }

  @Override
  public boolean hasTarget() {
    // Always reports that a navigation target exists.
    return true;
  }

  @NotNull
  @Override
  public String getNavigationGroupName() {
    return RestClientBundle.message("group.HTTPClientGroup.text");
  }

  @NotNull
  @Override
  public String getNavigationMessage(@NotNull NavigatorHttpRequest request) {
    // The request is rendered as "[METHOD] url", for example "[GET] /users", and inserted into the
    // bundle message.
    return RestClientBundle.message("http.request.open.in.http.client.goto.related.name",
                                    String.format("[%s] %s", request.getRequestMethod(), request.getUrl()));
  }
}
