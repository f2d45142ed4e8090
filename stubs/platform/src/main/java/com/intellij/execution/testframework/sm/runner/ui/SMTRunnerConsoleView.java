// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The console of a test run: its output console and its test tree. The stand-in has no test tree; testing starts when
 * the attached process starts and finishes when it ends. Where the properties read the framework's own messages
 * ({@link SMCustomMessagesParsing}), the standard output goes through their converter, and what is no message is shown.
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
    if (myProperties instanceof SMCustomMessagesParsing parsing) {
      // the framework reads its own messages: whole lines of standard output go through its converter
      OutputToGeneralTestEventsConverter converter = parsing.createTestEventsConverter(myProperties.getTestFrameworkName(), myProperties);
      converter.setProcessor(new OutputPrinter());
      processHandler.addProcessListener(new ProcessListener() {
        private final StringBuilder myLines = new StringBuilder();

        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          if (outputType != ProcessOutputTypes.STDOUT) {
            print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.NORMAL_OUTPUT);
            return;
          }
          myLines.append(event.getText());
          int end = myLines.lastIndexOf("\n") + 1;
          converter.process(myLines.substring(0, end));
          myLines.delete(0, end);
        }

        @Override
        public void processTerminated(ProcessEvent event) {
          converter.process(myLines.toString());
        }
      });
    }
    else {
      super.attachToProcess(processHandler);
    }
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

  /** Prints the output that is no test event, and the tests' output; the stand-in has no test tree for the events. */
  private final class OutputPrinter implements GeneralTestEventsProcessor {
    @Override
    public void onSuiteStarted(String name, String locationUrl) {
    }

    @Override
    public void onSuiteFinished(String name) {
    }

    @Override
    public void onTestStarted(String name, String locationUrl) {
    }

    @Override
    public void onTestFailure(String name, String message, String details) {
    }

    @Override
    public void onTestIgnored(String name, String message) {
    }

    @Override
    public void onTestFinished(String name, long durationMillis) {
    }

    @Override
    public void onTestOutput(String name, String text, boolean stdOut) {
      print(text, stdOut ? ConsoleViewContentType.NORMAL_OUTPUT : ConsoleViewContentType.ERROR_OUTPUT);
    }

    @Override
    public void onUncapturedOutput(String text) {
      print(text, ConsoleViewContentType.NORMAL_OUTPUT);
    }
  }
}
