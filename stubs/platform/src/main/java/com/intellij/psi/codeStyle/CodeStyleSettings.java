// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.codeStyle;

/** The project's code style; the stand-in keeps only the line separator, this system's by default. */
public class CodeStyleSettings {
  private String myLineSeparator = System.lineSeparator();

  public String getLineSeparator() {
    return myLineSeparator;
  }

  public void setLineSeparator(String lineSeparator) {
    myLineSeparator = lineSeparator;
  }
}
