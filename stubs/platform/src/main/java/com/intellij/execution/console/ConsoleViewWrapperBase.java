// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

/** A console that hands everything on to the console it wraps, and builds the run window's console tab. */
public abstract class ConsoleViewWrapperBase implements ConsoleView {
  private final ConsoleView myDelegate;

  protected ConsoleViewWrapperBase(ConsoleView delegate) {
    myDelegate = delegate;
    Disposer.register(this, delegate);
  }

  public ConsoleView getDelegate() {
    return myDelegate;
  }

  /** Adds the console's own tab. */
  public void buildUi(RunnerLayoutUi ui) {
    ui.addContent(ui.createContent("ConsoleContent", getComponent(), "Console", null, null), 0, PlaceInGrid.center, false);
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myDelegate.print(text, contentType);
  }

  @Override
  public void clear() {
    myDelegate.clear();
  }

  @Override
  public JComponent getComponent() {
    return myDelegate.getComponent();
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    myDelegate.attachToProcess(processHandler);
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myDelegate.addMessageFilter(filter);
  }

  @Override
  public AnAction[] createConsoleActions() {
    return myDelegate.createConsoleActions();
  }

  @Override
  public void dispose() {
  }
}
