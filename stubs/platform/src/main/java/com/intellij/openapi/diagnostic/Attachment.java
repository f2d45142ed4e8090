// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.diagnostic;

/** A text attached to a logged error, under a file name. */
public class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(String path, String content) {
    myPath = path;
    myContent = content;
  }

  public String getPath() {
    return myPath;
  }

  public String getDisplayText() {
    return myContent;
  }
}
