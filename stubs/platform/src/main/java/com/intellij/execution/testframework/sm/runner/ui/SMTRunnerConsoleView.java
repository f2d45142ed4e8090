// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The console of a test run: its output console and its test tree. The stand-in has no test tree; testing starts when
 * the attached process starts and finishes when it ends.
 */
public class SMTRunnerConsoleView extends BaseTestsOutputConsoleView {
  private final SMTRunnerConsoleProperties myProperties;
  private final ConsoleViewImpl myConsole;
  private final List<TestResultsViewer.EventsListener> myListeners = new CopyOnWriteArrayList<>();
  private final TestResultsViewer myResultsViewer = myListeners::add;

  public SMTRunnerConsoleView(SMTRunnerConsoleProperties properties) {
    myProperties = properties;
    myConsole = new ConsoleViewImpl(properties.getProject(), true);
  }

  public SMTRunnerConsoleProperties getProperties() {
    return myProperties;
  }

  public ConsoleView getConsole() {
    return myConsole;
  }

  public TestResultsViewer getResultsViewer() {
    return myResultsViewer;
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    super.print(text, contentType);
    myConsole.print(text, contentType);
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    super.attachToProcess(processHandler);
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void startNotified(ProcessEvent event) {
        for (TestResultsViewer.EventsListener listener : myListeners) listener.onTestingStarted(myResultsViewer);
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        for (TestResultsViewer.EventsListener listener : myListeners) listener.onTestingFinished(myResultsViewer);
      }
    });
  }
}
