// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.session;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The database sessions of the IDE. */
public final class DatabaseSessionManager {
  /** The session of the console or session view an action is invoked in. */
  public static final DataKey<DatabaseSession> SESSION_KEY = DataKey.create("DATABASE_SESSION");

  private DatabaseSessionManager() {
  }

  public static @Nullable DatabaseSession findSession(@NotNull AnActionEvent e) {
    return e.getData(SESSION_KEY);
  }
}
