// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Rectangle;

public interface ScrollingModel {
  Rectangle getVisibleArea();

  void addVisibleAreaListener(VisibleAreaListener listener, Disposable parentDisposable);

  /** Scrolls so that the caret is in view; the stand-in has no screen, so there is nothing to scroll. */
  default void scrollToCaret(ScrollType scrollType) {
  }
}
