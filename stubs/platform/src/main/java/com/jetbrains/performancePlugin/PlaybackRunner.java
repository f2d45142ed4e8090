// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * The performance-test script player: each non-blank line of a script names a command (its first word) of a
 * registered command provider, and the commands run in order against the project.
 */
public final class PlaybackRunner {
  public static final ExtensionPointName<CommandProvider> COMMAND_PROVIDER_EP =
    new ExtensionPointName<>("com.jetbrains.performancePlugin.commandProvider");

  private final String myScript;
  private final PlaybackContext myContext;

  public PlaybackRunner(String script, Project project) {
    myScript = script;
    myContext = new PlaybackContext(project);
  }

  public PlaybackContext getContext() {
    return myContext;
  }

  /** Plays the script; it stops at a line whose command is unknown or fails, with the reason in the log. */
  public boolean run() {
    Map<String, CreateCommand> commands = new HashMap<>();
    for (CommandProvider provider : COMMAND_PROVIDER_EP.getExtensionList()) {
      for (Pair<String, CreateCommand> command : provider.getCommands()) commands.put(command.first, command.second);
    }
    String[] lines = myScript.split("\\R");
    for (int i = 0; i < lines.length; i++) {
      String text = lines[i].trim();
      if (text.isEmpty()) continue;
      CreateCommand create = commands.get(text.split("\\s+")[0]);
      try {
        if (create == null) throw new IllegalArgumentException("Unknown command: " + text);
        create.create(text, i + 1).execute(myContext);
      }
      catch (Exception e) {
        myContext.message("failed: " + e.getMessage(), i + 1);
        return false;
      }
    }
    return true;
  }
}
