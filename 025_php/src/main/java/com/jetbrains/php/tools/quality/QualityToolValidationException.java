package com.jetbrains.php.tools.quality;

/** A quality tool's settings are not usable (no tool path, unknown interpreter, ...). */
public class QualityToolValidationException extends Exception {
  /**
   * The message says what is wrong, such as a missing tool path.
   */
  public QualityToolValidationException(String message) {
    super(message);
  }
}
