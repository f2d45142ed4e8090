/*
 * The single file type of HTTP request files, tied to HttpRequestLanguage through its super
 * constructor. Its default extension "http" also names the dummy files built by
 * HttpRequestPsiFactory.createDummyFile.
 */
package com.intellij.httpClient.http.request;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.RestClientIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/** HTTP request files (*.http, *.rest). */
public final class HttpRequestFileType extends LanguageFileType {
  /**
   * The one instance that file type checks, such as isFileOfType in HttpRequestFileAction, compare
   * against.
   */
  public static final HttpRequestFileType INSTANCE = new HttpRequestFileType();

  private HttpRequestFileType() {
    super(HttpRequestLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "HTTP";
  }

  @Override
  public @NotNull String getDescription() {
    return "HTTP Requests";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "http";
  }

  @Override
  public Icon getIcon() {
    // The file icon is the same icon as the HTTP request run configuration.
    return RestClientIcons.Http_requests_run_configuration;
  }
}
