// Stand-in of the host's API, written from this project's callers.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.options.Configurable;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

/** A debugger's settings, saved with the IDE's, and the pages that edit them (registered as {@code xdebugger.settings}). */
public abstract class XDebuggerSettings<T> implements PersistentStateComponent<T> {
  private final String myId;

  protected XDebuggerSettings(@NotNull String id) {
    myId = id;
  }

  public final @NotNull String getId() {
    return myId;
  }

  /** The pages of the category that edit these settings. */
  public @NotNull Collection<? extends Configurable> createConfigurables(@NotNull DebuggerSettingsCategory category) {
    return List.of();
  }
}
