// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;

/** How an inspection's problems are shown: a severity with a name. */
public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR);
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING);
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING);

  private final HighlightSeverity mySeverity;

  public HighlightDisplayLevel(HighlightSeverity severity) {
    mySeverity = severity;
  }

  /** The level of a severity: one of the levels above, else a new one. */
  public static HighlightDisplayLevel find(HighlightSeverity severity) {
    for (HighlightDisplayLevel level : new HighlightDisplayLevel[]{ERROR, WARNING, WEAK_WARNING}) {
      if (level.mySeverity.equals(severity)) return level;
    }
    return new HighlightDisplayLevel(severity);
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  @Override
  public String toString() {
    return mySeverity.toString();
  }
}
