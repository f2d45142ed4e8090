// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  void runReadAction(Runnable action);

  void runWriteAction(Runnable action);

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  /** Runs the action on a thread of the application's pool. */
  default java.util.concurrent.Future<?> executeOnPooledThread(Runnable action) {
    return com.intellij.util.concurrency.AppExecutorUtil.getAppExecutorService().submit(action);
  }

  /** Fails when the calling code holds no read access; the stand-in application runs every action at once. */
  default void assertReadAccessAllowed() {
  }
}
