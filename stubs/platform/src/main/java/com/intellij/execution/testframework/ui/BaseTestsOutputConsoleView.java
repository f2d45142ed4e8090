// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/** A console of test output; the stand-in shows the printed text in a text area. */
public class BaseTestsOutputConsoleView implements ConsoleView {
  private final JTextArea myText = new JTextArea();
  private final List<Filter> myFilters = new ArrayList<>();

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myText.append(text);
  }

  @Override
  public void clear() {
    myText.setText("");
  }

  @Override
  public JComponent getComponent() {
    return myText;
  }

  @Override
  public void addMessageFilter(Filter filter) {
    // Kept, never applied; the platform runs filters on output.
    myFilters.add(filter);
  }

  @Override
  public void dispose() {
  }
}
