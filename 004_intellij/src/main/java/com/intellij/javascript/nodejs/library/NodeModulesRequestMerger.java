package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.Disposable;
import com.intellij.util.Alarm;
import org.jetbrains.annotations.NotNull;

/** Merges bursts of requests: the task runs once, the given delay after the last request of a burst. */
public final class NodeModulesRequestMerger {
  private final Alarm myAlarm;
  private final int myDelayMillis;
  private final Runnable myTask;

  public NodeModulesRequestMerger(@NotNull Disposable parentDisposable, @NotNull Alarm.ThreadToUse threadToUse, int delayMillis,
                                  @NotNull Runnable task) {
    // The alarm belongs to parentDisposable and goes away with it, pending runs included.
    myAlarm = new Alarm(threadToUse, parentDisposable);
    myDelayMillis = delayMillis;
    myTask = task;
  }

  public void request() {
    // Cancelling first restarts the delay, so steady requests keep postponing the task until they
    // pause.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(myTask, myDelayMillis);
  }
}
