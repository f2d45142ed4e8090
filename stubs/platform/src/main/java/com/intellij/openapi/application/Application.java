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

  /** Runs the runnable later unless the condition says it expired by then; the stand-in runs it at once. */
  default void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired) {
    if (!expired.value(null)) invokeLater(runnable);
  }

  default void invokeAndWait(Runnable runnable) {
    // This stub only queues the runnable; IntelliJ waits for it to finish.
    invokeLater(runnable);
  }

  default void invokeLaterOnWriteThread(Runnable runnable, ModalityState modalityState, com.intellij.openapi.util.Condition<?> expired) {
    invokeLater(runnable, expired);
  }

  default boolean isDispatchThread() {
    return javax.swing.SwingUtilities.isEventDispatchThread();
  }

  /** Whether the calling code may read the model; the stand-in application lets every thread read. */
  default boolean isReadAccessAllowed() {
    return true;
  }
}
