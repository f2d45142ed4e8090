package com.intellij.httpClient.execution.ssl

import java.nio.file.Path

/** Picks the format of an SSL file from its path; [guessExplanation] tells the user how. */
interface SslFilesFormatGuessStrategy<T> {
  val guessExplanation: String

  /**
   * Null when the path gives no clue to the format.
   */
  fun guessFormat(path: Path): T?
}
