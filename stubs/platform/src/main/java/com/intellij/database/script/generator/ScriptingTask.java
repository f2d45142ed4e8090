// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import org.jetbrains.annotations.NotNull;

/** A script the user asked for: what it does. */
public class ScriptingTask {
  private final ScriptCategory myCategory;

  public ScriptingTask(@NotNull ScriptCategory category) {
    myCategory = category;
  }

  public @NotNull ScriptCategory getCategory() {
    return myCategory;
  }
}
