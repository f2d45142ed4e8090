// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** A console that shows a process's output. */
public interface ConsoleView extends Disposable, com.intellij.openapi.ui.ComponentContainer {
  void print(String text, ConsoleViewContentType contentType);

  void clear();

  JComponent getComponent();

  /** Shows the process's output in the console. */
  default void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {
    processHandler.addProcessListener(new com.intellij.execution.process.ProcessListener() {
      @Override
      public void onTextAvailable(com.intellij.execution.process.ProcessEvent event, com.intellij.openapi.util.Key outputType) {
        // System text prints as normal here; the platform marks it system.
        print(event.getText(), outputType == com.intellij.execution.process.ProcessOutputTypes.STDERR
                               ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  void addMessageFilter(com.intellij.execution.filters.Filter filter);

  default com.intellij.openapi.actionSystem.AnAction[] createConsoleActions() {
    return com.intellij.openapi.actionSystem.AnAction.EMPTY_ARRAY;
  }
}
