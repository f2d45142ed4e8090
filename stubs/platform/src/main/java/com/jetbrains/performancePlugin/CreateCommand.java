// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.performancePlugin;

import com.jetbrains.performancePlugin.commands.AbstractCommand;

/** Makes the command of one script line from the line's text and number. */
@FunctionalInterface
public interface CreateCommand {
  AbstractCommand create(String text, int line);
}
