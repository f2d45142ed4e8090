package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A package that runs Jest, and the arguments it needs before Jest's own options (such as "test" for react-scripts). */
public final class JestPkgInfo {
  private final String myPackageName;
  private final List<String> myInitialCliOptions;

  JestPkgInfo(@NotNull String packageName, @NotNull List<String> initialCliOptions) {
    myPackageName = packageName;
    // Copied into an unmodifiable list, so a null element throws here.
    myInitialCliOptions = List.copyOf(initialCliOptions);
  }

  public @NotNull String getPackageName() {
    return myPackageName;
  }

  /**
   * Every run gets the same list, whatever its settings.
   */
  public @NotNull List<String> getInitialTestRunnerCliOptions(@NotNull JestRunSettings runSettings) {
    return myInitialCliOptions;
  }
}
