// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import java.awt.Point;

import javax.swing.JComponent;

/** A text editor of a document. */
public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  ScrollingModel getScrollingModel();

  EditorSettings getSettings();

  FoldingModel getFoldingModel();

  JComponent getContentComponent();

  Point offsetToXY(int offset);
}
