// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

/** Runs changes as named, undoable commands; the stand-in host runs them and remembers the current name. */
public class CommandProcessor {
  private String myCurrentCommandName;

  public static CommandProcessor getInstance() {
    return ApplicationManager.getApplication().getService(CommandProcessor.class);
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId,
                             UndoConfirmationPolicy confirmationPolicy, boolean shouldRecordCommandForActiveDocument) {
    // Project, group id and undo policy are ignored; nothing is grouped for undo.
    String outer = myCurrentCommandName;
    myCurrentCommandName = name;
    try {
      runnable.run();
    }
    finally {
      myCurrentCommandName = outer;
    }
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    executeCommand(project, runnable, name, groupId, UndoConfirmationPolicy.DEFAULT, true);
  }

  public String getCurrentCommandName() {
    return myCurrentCommandName;
  }
}
