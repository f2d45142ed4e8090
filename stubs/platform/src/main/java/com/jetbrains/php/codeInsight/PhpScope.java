// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight;

import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;

/** What is computed for a scope holder and kept until its code changes: its control flow. */
public interface PhpScope {
  PhpControlFlow getControlFlow();

  /** Forgets what was computed. */
  void clear();
}
