package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/** The coverage part of the configuration a Jest run reports: where it writes its coverage reports. */
public final class JestCoverageConfig {
  /**
   * Set once in the constructor and never changed.
   */
  private final Path myCoverageDirectory;

  public JestCoverageConfig(@NotNull Path coverageDirectory) {
    myCoverageDirectory = coverageDirectory;
  }

  public @NotNull Path getCoverageDirectory() {
    return myCoverageDirectory;
  }
}
