// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/** What a script's commands run against: the project, and the player's log of what they report. */
public final class PlaybackContext {
  private final Project myProject;
  private final List<String> myMessages = new ArrayList<>();

  public PlaybackContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  /** Adds a line to the log, as "line N: text". */
  public void message(String text, int line) {
    myMessages.add("line " + line + ": " + text);
  }

  public List<String> getMessages() {
    return List.copyOf(myMessages);
  }
}
