// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

import com.intellij.mock.MockApplication;

public final class ApplicationManager {
  private static Application ourApplication = new MockApplication();

  /**
   * Always the MockApplication made here; this stub has no way to set another application.
   */
  private ApplicationManager() {
  }

  public static Application getApplication() {
    return ourApplication;
  }
}
