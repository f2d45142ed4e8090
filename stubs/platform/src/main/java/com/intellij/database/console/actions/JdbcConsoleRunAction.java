// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/**
 * A run action of the database console ({@code Console.Jdbc.Execute}, {@code Console.Jdbc.Execute.2}), each with its own
 * run options in the database settings. The stand-in host has no console to run statements in, so performing it does nothing.
 */
public class JdbcConsoleRunAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
