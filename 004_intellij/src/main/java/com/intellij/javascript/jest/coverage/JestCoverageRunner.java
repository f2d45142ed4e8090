package com.intellij.javascript.jest.coverage;

import com.intellij.coverage.CoverageRunner;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The coverage runner of Jest runs, whose lcov.info the host's coverage view reads. The paths in it are relative to
 * the run's working folder, and the interpreter tells how to map them to this machine: both are set for each run
 * before the data is handed on.
 */
public final class JestCoverageRunner extends CoverageRunner {
  /**
   * Marked volatile, so a value set for a run on one thread is seen on any other.
   */
  private volatile String myWorkingDirectory;
  private volatile NodeJsInterpreter myInterpreter;

  public static @NotNull JestCoverageRunner getInstance() {
    return CoverageRunner.getInstance(JestCoverageRunner.class);
  }

  @Override
  public @NotNull String getId() {
    return "JestJavaScriptTestRunnerCoverage";
  }

  /**
   * Null clears the value left by an earlier run.
   */
  public void setWorkingDirectory(@Nullable String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  public void setInterpreter(@Nullable NodeJsInterpreter interpreter) {
    myInterpreter = interpreter;
  }
}
