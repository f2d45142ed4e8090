// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import java.util.ArrayList;
import java.util.List;

/** The highlighters of an editor's document. */
public class MarkupModel {
  private final List<RangeHighlighter> myHighlighters = new ArrayList<>();
  private final com.intellij.openapi.editor.Document myDocument;

  public MarkupModel() {
    this(null);
  }

  /** The highlighters of the document. */
  public MarkupModel(com.intellij.openapi.editor.Document document) {
    myDocument = document;
  }

  public com.intellij.openapi.editor.Document getDocument() {
    return myDocument;
  }

  /**
   * The area argument is ignored in this stub, while a highlighter in IntelliJ keeps it and
   * reports it through getTargetArea.
   */
  public RangeHighlighter addRangeHighlighter(TextAttributesKey key, int startOffset, int endOffset, int layer, HighlighterTargetArea area) {
    RangeHighlighter highlighter = new RangeHighlighter(this, key, startOffset, endOffset, layer);
    myHighlighters.add(highlighter);
    return highlighter;
  }

  public RangeHighlighter[] getAllHighlighters() {
    return myHighlighters.toArray(new RangeHighlighter[0]);
  }

  void remove(RangeHighlighter highlighter) {
    myHighlighters.remove(highlighter);
  }
}
