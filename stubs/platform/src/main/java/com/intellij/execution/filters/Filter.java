// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import java.util.List;

/** Finds ranges of a console line to highlight or link; entireLength is the console text length up to the line's end. */
public interface Filter {
  Result applyFilter(String line, int entireLength);

  class ResultItem {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;

    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return myHighlightStartOffset;
    }

    public int getHighlightEndOffset() {
      return myHighlightEndOffset;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return myHyperlinkInfo;
    }
  }

  class Result {
    private final List<ResultItem> myResultItems;

    public Result(List<ResultItem> resultItems) {
      myResultItems = resultItems;
    }

    public List<ResultItem> getResultItems() {
      return myResultItems;
    }
  }
}
