package com.jetbrains.php.tools.quality;

/** How one quality tool is run: its executable, the interpreter it runs on (none for a local tool) and its time limit. */
public interface QualityToolConfiguration {
  /**
   * The executable to run. A null or empty path is refused when the selected configuration is
   * validated.
   */
  String getToolPath();

  /** The id of the PHP interpreter the tool runs with; empty to run it locally. */
  String getInterpreterId();

  /** Milliseconds the tool may run. */
  int getTimeout();
}
