// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

/** A tooltip-like popup pointing at a spot. */
public interface Balloon extends Disposable {
  enum Position { below, above, atLeft, atRight }

  void hide(boolean ok);

  void revalidate();

  boolean isDisposed();
}
