// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.performancePlugin.commands;

import com.jetbrains.performancePlugin.PlaybackContext;

/** A command of a performance-test script, made from the text and number of its line. */
public abstract class AbstractCommand {
  private final String myText;
  private final int myLine;

  protected AbstractCommand(String text, int line) {
    myText = text;
    myLine = line;
  }

  public String getText() {
    return myText;
  }

  public int getLine() {
    return myLine;
  }

  /** Does the command's work when the script player comes to its line; an exception fails the script with its message. */
  public abstract void execute(PlaybackContext context) throws Exception;
}
