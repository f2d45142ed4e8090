package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;

/** The order PHP completion lists its variants in; the stand-in host shows no list, so the variants keep the order they come in. */
public final class PhpCompletionSorting {
  private PhpCompletionSorting() {
  }

  /**
   * Returns the same result set unchanged, so callers can chain it.
   */
  public static CompletionResultSet addPhpSorting(CompletionParameters parameters, CompletionResultSet result) {
    return result;
  }
}
