// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import java.awt.EventQueue;

public final class UIUtil {
  private UIUtil() {
  }

  /** The platform's control key: Cmd on macOS, Ctrl elsewhere. */
  public static boolean isControlKeyDown(java.awt.event.MouseEvent event) {
    return com.intellij.openapi.util.SystemInfo.isMac ? event.isMetaDown() : event.isControlDown();
  }

  /** Runs at once on the event dispatch thread, otherwise queues the runnable there. */
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (EventQueue.isDispatchThread()) runnable.run();
    else EventQueue.invokeLater(runnable);
  }
}
