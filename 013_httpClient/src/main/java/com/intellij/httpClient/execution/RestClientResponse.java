/*
 * Holds a received response without change after construction. The constructor wraps the status
 * code and reason phrase in a StatusLine and the MIME type in a ContentType, and keeps the body
 * text as it is.
 */
package com.intellij.httpClient.execution;

import java.nio.charset.StandardCharsets;

/** A received response: status line, content type and body text. */
public class RestClientResponse {
  private final StatusLine myStatusLine;
  private final ContentType myContentType;
  private final String myContent;

  public RestClientResponse(int statusCode, String reasonPhrase, String mimeType, String content) {
    myStatusLine = new StatusLine(statusCode, reasonPhrase);
    myContentType = new ContentType(mimeType);
    myContent = content;
  }

  public StatusLine getStatusLine() {
    return myStatusLine;
  }

  public ContentType getContentType() {
    return myContentType;
  }

  public String getContent() {
    return myContent;
  }

  /** The body's length in bytes. */
  public long getContentLength() {
    // Counts UTF-8 bytes, not characters: "é" is 1 character but 2 bytes; a null body counts as 0.
    return myContent == null ? 0 : myContent.getBytes(StandardCharsets.UTF_8).length;
  }

  /**
   * Component names begin with "get", so the record accessors read like bean getters, such as
   * getStatusCode().
   */
  public record StatusLine(int getStatusCode, String getReasonPhrase) {
  }

  public record ContentType(String getMimeType) {
  }
}
