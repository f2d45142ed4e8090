// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.concurrency;

import java.awt.EventQueue;
import java.util.concurrent.Executor;

/** Runs tasks on the UI thread; headless, where no UI thread runs, right in the caller's thread. */
public final class EdtExecutorService {
  private static final Executor ourInstance = command -> {
    // Called on the UI thread, the task runs at once here, while the platform queues it for later.
    if (java.awt.GraphicsEnvironment.isHeadless() || EventQueue.isDispatchThread()) command.run();
    else EventQueue.invokeLater(command);
  };

  private EdtExecutorService() {
  }

  public static Executor getInstance() {
    return ourInstance;
  }
}
