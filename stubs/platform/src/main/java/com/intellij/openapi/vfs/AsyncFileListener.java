// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

/** Hears of file changes before they are applied, and prepares what to do once they are. */
public interface AsyncFileListener {
  /** What to do around the changes, or null when none of them matters to this listener. */
  ChangeApplier prepareChange(List<? extends VFileEvent> events);

  interface ChangeApplier {
    default void beforeVfsChange() {
    }

    default void afterVfsChange() {
    }
  }
}
