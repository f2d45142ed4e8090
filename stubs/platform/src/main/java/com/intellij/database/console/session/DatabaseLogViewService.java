// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.session;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The log views of sessions and of file consoles, where they are open. */
public final class DatabaseLogViewService {
  private static final Map<Object, DatabaseLogView> ourViews = Collections.synchronizedMap(new WeakHashMap<>());

  private DatabaseLogViewService() {
  }

  /** Opens the log view of a session or console (a session's opens with it), or gives the open one. */
  public static @NotNull DatabaseLogView createView(@NotNull Object owner) {
    return ourViews.computeIfAbsent(owner, o -> new DatabaseLogView());
  }

  public static @Nullable DatabaseLogView getViewIfAny(@NotNull Object owner) {
    return ourViews.get(owner);
  }
}
