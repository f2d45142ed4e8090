// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.session;

import com.intellij.database.datagrid.DataRequest;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The output pane of a session or console: what its requests printed, warnings among it. */
public class DatabaseLogView {
  private final HistoryLogger myHistoryLogger = new HistoryLogger();

  public @NotNull HistoryLogger getHistoryLogger() {
    return myHistoryLogger;
  }

  /** The log's lines. */
  public static final class HistoryLogger {
    private final List<String> myLines = new CopyOnWriteArrayList<>();

    public void warn(@NotNull DataRequest.Context context, @NotNull String text) {
      myLines.add("[WARN] " + text);
    }

    public @NotNull List<String> getLines() {
      return List.copyOf(myLines);
    }
  }
}
