// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.FoldingGroup;
import com.intellij.openapi.editor.ex.FoldingModelEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An editor of a document without painting: it keeps the caret, the selection, settings and fold regions, and lays
 * lines out at a fixed line height so that offsets map to points.
 */
public class EditorImpl implements EditorEx {
  public static final int LINE_HEIGHT = 16;
  private final Document myDocument;
  private final JPanel myComponent = new JPanel();
  private final List<FoldRegion> myFoldRegions = new ArrayList<>();
  private final List<VisibleAreaListener> myVisibleAreaListeners = new ArrayList<>();
  private Rectangle myVisibleArea = new Rectangle(0, 0, 800, 600);
  private final Project myProject;
  private int myCaretOffset;
  private int mySelectionStart;
  private int mySelectionEnd;
  private boolean myLineNumbersShown;

  public EditorImpl(Document document) {
    this(document, null);
  }

  /** An editor of the document in the project, as the host opens one for a project's file. */
  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  /** The file whose document the editor shows; none for a document of no file. */
  @Override
  public VirtualFile getVirtualFile() {
    return FileDocumentManager.getInstance().getFile(myDocument);
  }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override
      public int getOffset() {
        return myCaretOffset;
      }

      /** Moves the caret; the selection shrinks to it. */
      @Override
      public void moveToOffset(int offset) {
        myCaretOffset = inDocument(offset);
        mySelectionStart = mySelectionEnd = myCaretOffset;
      }
    };
  }

  private int inDocument(int offset) {
    return Math.max(0, Math.min(offset, myDocument.getTextLength()));
  }

  /** The selected range, kept as the caret is, within the document; without a selection it is empty at the caret. */
  @Override
  public SelectionModel getSelectionModel() {
    return new SelectionModel() {
      /** Selects the range; the caret goes to its end. */
      @Override
      public void setSelection(int startOffset, int endOffset) {
        mySelectionStart = inDocument(startOffset);
        mySelectionEnd = inDocument(endOffset);
        myCaretOffset = mySelectionEnd;
      }

      @Override
      public int getSelectionStart() {
        return Math.min(mySelectionStart, mySelectionEnd);
      }

      @Override
      public int getSelectionEnd() {
        return Math.max(mySelectionStart, mySelectionEnd);
      }

      /** Selects the caret's line with its line break. */
      @Override
      public void selectLineAtCaret() {
        CharSequence text = myDocument.getCharsSequence();
        int start = myCaretOffset;
        while (start > 0 && text.charAt(start - 1) != '\n') start--;
        int end = myCaretOffset;
        while (end < text.length() && text.charAt(end) != '\n') end++;
        setSelection(start, Math.min(end + 1, text.length()));
      }
    };
  }

  @Override
  public ScrollingModel getScrollingModel() {
    return new ScrollingModel() {
      @Override
      public Rectangle getVisibleArea() {
        return myVisibleArea;
      }

      @Override
      public void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable) {
        myVisibleAreaListeners.add(listener);
        Disposer.register(parentDisposable, () -> myVisibleAreaListeners.remove(listener));
      }
    };
  }

  /** Scrolls: the listeners get the new area. */
  public void setVisibleArea(Rectangle area) {
    myVisibleArea = area;
    for (VisibleAreaListener listener : new ArrayList<>(myVisibleAreaListeners)) listener.visibleAreaChanged(area);
  }

  @Override
  public EditorSettings getSettings() {
    return new EditorSettings() {
      @Override
      public boolean isLineNumbersShown() {
        return myLineNumbersShown;
      }

      @Override
      public void setLineNumbersShown(boolean shown) {
        myLineNumbersShown = shown;
      }
    };
  }

  @Override
  public FoldingModelEx getFoldingModel() {
    return new FoldingModelEx() {
      @Override
      public void runBatchFoldingOperation(Runnable operation) {
        operation.run();
      }

      @Override
      public FoldRegion createFoldRegion(int startOffset, int endOffset, String placeholder, FoldingGroup group, boolean neverExpands) {
        // Also accepted outside runBatchFoldingOperation here; the platform refuses regions made
        // outside a batch.
        if (startOffset < 0 || endOffset > myDocument.getTextLength() || startOffset >= endOffset) return null;
        FoldRegion region = new FoldRegion(startOffset, endOffset, placeholder, group, neverExpands);
        myFoldRegions.add(region);
        return region;
      }

      @Override
      public FoldRegion[] getAllFoldRegions() {
        // In creation order here; the platform returns regions sorted by start offset.
        return myFoldRegions.toArray(new FoldRegion[0]);
      }
    };
  }

  @Override
  public JComponent getContentComponent() {
    return myComponent;
  }

  /** Column times a 8-pixel char width, line times the line height. */
  @Override
  public Point offsetToXY(int offset) {
    CharSequence text = myDocument.getCharsSequence();
    int line = 0;
    int lineStart = 0;
    for (int i = 0; i < offset && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return new Point((offset - lineStart) * 8, line * LINE_HEIGHT);
  }
}
