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

  /** The selection; editors that can select override this. */
  default SelectionModel getSelectionModel() {
    throw new UnsupportedOperationException("Editor without selection: " + this);
  }

  /** The highlighters of the editor; editors that show highlighting override this. */
  default com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() {
    throw new UnsupportedOperationException("Editor without highlighting: " + this);
  }

  /** The project the editor belongs to; an editor made without one has none. */
  default com.intellij.openapi.project.Project getProject() {
    return null;
  }
}
