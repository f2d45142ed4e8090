// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.lang.annotation.HighlightSeverity;

/** A problem a linter reports: its line and column (both from 1), its text, the rule that found it, and how severe it is. */
public class JSLinterError {
  private final int myLine;
  private final int myColumn;
  private final String myDescription;
  private final String myCode;
  private final HighlightSeverity mySeverity;

  public JSLinterError(int line, int column, String description, String code, HighlightSeverity severity) {
    myLine = line;
    myColumn = column;
    myDescription = description;
    myCode = code;
    mySeverity = severity;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getCode() {
    return myCode;
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  @Override
  public String toString() {
    return myLine + ":" + myColumn + " " + mySeverity + " " + myDescription + (myCode == null ? "" : " (" + myCode + ")");
  }
}
