// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import org.jetbrains.annotations.NotNull;

/** An option of script generation and its value when none is given. */
public final class ScriptingOption<T> {
  private final String myName;
  private final T myDefault;

  public ScriptingOption(@NotNull String name, T defaultValue) {
    myName = name;
    myDefault = defaultValue;
  }

  public @NotNull String getName() {
    return myName;
  }

  public T getDefault() {
    return myDefault;
  }

  @Override
  public String toString() {
    return myName;
  }
}
