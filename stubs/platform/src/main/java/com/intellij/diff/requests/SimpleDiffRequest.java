// Stand-in of the host's API, written from this project's callers.
package com.intellij.diff.requests;

import com.intellij.diff.contents.DiffContent;

import java.util.List;

/** A two-sided diff with a title and a title per side. */
public class SimpleDiffRequest extends DiffRequest {
  private final String myTitle;
  private final List<DiffContent> myContents;

  public SimpleDiffRequest(String title, DiffContent content1, DiffContent content2, String title1, String title2) {
    myTitle = title;
    // Side titles are dropped here; the platform keeps them.
    myContents = List.of(content1, content2);
  }

  @Override
  public String getTitle() {
    return myTitle;
  }

  public List<DiffContent> getContents() {
    return myContents;
  }
}
