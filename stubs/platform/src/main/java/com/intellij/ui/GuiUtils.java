// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

public final class GuiUtils {
  private GuiUtils() {
  }

  /** Runs at once on the event thread, else later on it. */
  public static void invokeLaterIfNeeded(Runnable runnable, ModalityState modalityState) {
    // Ignores modalityState, unlike the platform.
    if (ApplicationManager.getApplication().isDispatchThread()) runnable.run();
    else ApplicationManager.getApplication().invokeLater(runnable);
  }
}
