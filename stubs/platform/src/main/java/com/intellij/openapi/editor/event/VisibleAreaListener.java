// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.event;

import java.awt.Rectangle;

/** Told when the visible area of an editor changes; gets the new area. */
@FunctionalInterface
public interface VisibleAreaListener {
  /**
   * Gets a Rectangle in this stub; the platform passes a VisibleAreaEvent.
   */
  void visibleAreaChanged(Rectangle newArea);
}
