// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.intention;

/** An action that may change files: quick fixes and intentions. */
public interface FileModifier {
  /** Whether the action runs in a write action: false for one that edits no PSI. */
  default boolean startInWriteAction() {
    return true;
  }
}
