// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.actions;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.TestResultsViewer;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.util.Getter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the failed tests of the console's last run again; the stand-in host has no test tree to take them from. */
public class AbstractRerunFailedTestsAction extends AnAction {
  private final ComponentContainer myComponentContainer;
  private TestConsoleProperties myConsoleProperties;
  private Getter<? extends TestResultsViewer> myModelProvider;

  public AbstractRerunFailedTestsAction(@NotNull ComponentContainer componentContainer) {
    myComponentContainer = componentContainer;
  }

  public void init(@NotNull TestConsoleProperties consoleProperties) {
    myConsoleProperties = consoleProperties;
  }

  /** Gives the test results the failed tests are taken from. */
  public void setModelProvider(@NotNull Getter<? extends TestResultsViewer> modelProvider) {
    myModelProvider = modelProvider;
  }

  public @Nullable TestResultsViewer getModel() {
    return myModelProvider == null ? null : myModelProvider.get();
  }

  /**
   * An empty body in this stub; the platform's action starts a rerun of the failed tests.
   */
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
