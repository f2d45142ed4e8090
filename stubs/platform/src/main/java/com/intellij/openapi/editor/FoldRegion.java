// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.ex.FoldingGroup;

/** A folded range of an editor's text and the placeholder shown for it. */
public class FoldRegion {
  private final int myStartOffset;
  private final int myEndOffset;
  private final String myPlaceholderText;
  private final FoldingGroup myGroup;
  private final boolean myNeverExpands;
  private boolean myExpanded = true;

  public FoldRegion(int startOffset, int endOffset, String placeholderText, FoldingGroup group, boolean neverExpands) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myPlaceholderText = placeholderText;
    myGroup = group;
    myNeverExpands = neverExpands;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public String getPlaceholderText() {
    return myPlaceholderText;
  }

  public FoldingGroup getGroup() {
    return myGroup;
  }

  public boolean shouldNeverExpand() {
    return myNeverExpands;
  }

  public boolean isExpanded() {
    return myExpanded;
  }

  public void setExpanded(boolean expanded) {
    myExpanded = expanded;
  }
}
