// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.text;

/** Builds HTML from texts (escaped) and chunks. */
public final class HtmlBuilder {
  private final StringBuilder myBuilder = new StringBuilder();

  public HtmlBuilder append(String text) {
    return append(HtmlChunk.text(text));
  }

  public HtmlBuilder append(HtmlChunk chunk) {
    myBuilder.append(chunk);
    return this;
  }

  @Override
  public String toString() {
    return myBuilder.toString();
  }
}
