// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** A highlighted range of a document, until it is disposed. */
public class RangeHighlighter implements com.intellij.openapi.editor.RangeMarker {
  private final MarkupModel myModel;
  private final TextAttributesKey myKey;
  /**
   * These offsets stay fixed in this stub even when the document is edited, whereas IntelliJ's
   * range highlighters move with the text.
   */
  private final int myStartOffset;
  private final int myEndOffset;
  private final int myLayer;

  RangeHighlighter(MarkupModel model, TextAttributesKey key, int startOffset, int endOffset, int layer) {
    myModel = model;
    myKey = key;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myLayer = layer;
  }

  @Override
  public com.intellij.openapi.editor.Document getDocument() {
    return myModel.getDocument();
  }

  public TextAttributesKey getTextAttributesKey() {
    return myKey;
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public int getEndOffset() {
    return myEndOffset;
  }

  public int getLayer() {
    return myLayer;
  }

  @Override
  public void dispose() {
    myModel.remove(this);
  }
}
