// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** A console that shows a process's output. */
public interface ConsoleView extends Disposable {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  JComponent getComponent();
}
