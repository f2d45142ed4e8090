// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.fileTypes.FileType;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() {
  }

  /** Prints text highlighted as a file of the type; the stand-in host has no highlighters, so as normal output. */
  public static void printAsFileType(ConsoleView console, String text, FileType fileType) {
    console.print(text, ConsoleViewContentType.NORMAL_OUTPUT);
  }
}
