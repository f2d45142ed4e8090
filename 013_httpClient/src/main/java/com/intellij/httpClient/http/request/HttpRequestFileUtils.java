package com.intellij.httpClient.http.request;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.json.JsonFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestFileUtils {
  private HttpRequestFileUtils() {
  }

  /** The file type a response body of this MIME type is shown and saved as; plain text when unknown. */
  public static @NotNull FileType findFileType(@Nullable String mimeType) {
    // A null type counts as no type. Matching ignores case and goes in this order, so
    // "application/xhtml+xml" ends as HTML, not XML.
    String mime = mimeType == null ? "" : mimeType.toLowerCase();
    if (mime.contains("json")) return JsonFileType.INSTANCE;
    if (mime.contains("html")) return HtmlFileType.INSTANCE;
    if (mime.contains("xml")) return XmlFileType.INSTANCE;
    return PlainTextFileType.INSTANCE;
  }
}
