// Stand-in of the host's API, written from this project's callers.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;

/** Reads the coverage data of one kind of run (extension "coverageRunner"). */
public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = new ExtensionPointName<>("com.intellij.coverageRunner");

  public abstract String getId();

  /** The registered runner of that class. */
  public static <T extends CoverageRunner> T getInstance(Class<T> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runnerClass.cast(runner);
    }
    throw new IllegalStateException("No coverage runner " + runnerClass.getName() + " is registered");
  }
}
