// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folds the long command line a run prints first into a short text made of its main parts (the tool's name, the
 * options that matter). The stand-in's consoles do not fold: the short text is kept for the console to show.
 */
public class ConsoleCommandLineFolder {
  private final List<String> myPlaceholderTexts = new ArrayList<>();

  public void addPlaceholderText(String text) {
    myPlaceholderTexts.add(text);
  }

  public void addPlaceholderTexts(String... texts) {
    myPlaceholderTexts.addAll(Arrays.asList(texts));
  }

  public void addPlaceholderTexts(List<String> texts) {
    myPlaceholderTexts.addAll(texts);
  }

  /** Adds the command line's last parameter, as it was just added. */
  public void addLastParameterFrom(GeneralCommandLine commandLine) {
    List<String> parameters = commandLine.getParameters();
    if (!parameters.isEmpty()) addPlaceholderText(parameters.get(parameters.size() - 1));
  }

  /** The short text: the parts, space-separated. */
  public String getPlaceholderText() {
    return String.join(" ", myPlaceholderTexts);
  }

  public void foldCommandLine(ConsoleView consoleView, ProcessHandler processHandler) {
  }
}
