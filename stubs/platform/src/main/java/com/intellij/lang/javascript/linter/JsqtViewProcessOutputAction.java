// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import javax.swing.Icon;

/** Shows what a tool's process printed, with its command line. The host shows a dialog; the stand-in writes it to the log. */
public class JsqtViewProcessOutputAction extends AnAction {
  private final String myTitle;
  private final GeneralCommandLine myCommandLine;
  private final ProcessOutput myOutput;

  public JsqtViewProcessOutputAction(String title, Icon icon, GeneralCommandLine commandLine, ProcessHandler processHandler,
                                     ProcessOutput output) {
    super("Details", title, icon);
    myTitle = title;
    myCommandLine = commandLine;
    myOutput = output;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Logger.getInstance(JsqtViewProcessOutputAction.class).info(myTitle + "\n" + myCommandLine.getCommandLineString() + "\n"
                                                               + myOutput.getStdout() + myOutput.getStderr());
  }
}
