/*
 * The single language of request files, with the id "HTTP Request". The link runs both ways:
 * HttpRequestFileType passes this language to its super constructor, and getAssociatedFileType
 * returns that file type.
 */
package com.intellij.httpClient.http.request;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

/** The language of HTTP request files. */
public final class HttpRequestLanguage extends Language {
  public static final HttpRequestLanguage INSTANCE = new HttpRequestLanguage();

  private HttpRequestLanguage() {
    super("HTTP Request");
  }

  public LanguageFileType getAssociatedFileType() {
    return HttpRequestFileType.INSTANCE;
  }
}
