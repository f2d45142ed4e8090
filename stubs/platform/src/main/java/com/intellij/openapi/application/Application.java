// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  void invokeLater(Runnable runnable);

  void runReadAction(Runnable action);

  void runWriteAction(Runnable action);

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  /** Fails when the calling code holds no read access; the stand-in application runs every action at once. */
  default void assertReadAccessAllowed() {
  }
}
