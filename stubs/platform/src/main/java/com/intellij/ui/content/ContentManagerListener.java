// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import java.util.EventListener;

/** Told about contents added, removed and selected. */
public interface ContentManagerListener extends EventListener {
  default void contentAdded(ContentManagerEvent event) {
  }

  default void contentRemoved(ContentManagerEvent event) {
  }

  default void selectionChanged(ContentManagerEvent event) {
  }
}
