// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionResultSet;

public class PhpCompletionContributor extends CompletionContributor {
  /**
   * Tells the user that not every variant is listed. The stand-in host has no lookup window to tell it in, and its
   * {@link PhpCompletionUtil#addClasses} never cuts a list short.
   */
  public static void handleOverflow(CompletionResultSet result) {
  }
}
