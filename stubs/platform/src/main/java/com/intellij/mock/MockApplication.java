// Stand-in of the host's API, written from this project's callers.
package com.intellij.mock;

import com.intellij.openapi.application.Application;

/** The stand-in host's application: every action runs at once on the calling thread. */
public class MockApplication extends MockComponentManager implements Application {
  @Override
  public void invokeLater(Runnable runnable) {
    runnable.run();
  }

  @Override
  public void runReadAction(Runnable action) {
    action.run();
  }

  @Override
  public void runWriteAction(Runnable action) {
    action.run();
  }

  /** The build's test runs set {@code devtools.unitTestMode}; the start does not. */
  @Override
  public boolean isUnitTestMode() {
    // The platform's MockApplication always answers true here.
    return Boolean.getBoolean("devtools.unitTestMode");
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return java.awt.GraphicsEnvironment.isHeadless();
  }
}
