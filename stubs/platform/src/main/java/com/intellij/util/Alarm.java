// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Runs requests after a delay; requests can be cancelled, and all are when the parent is disposed. */
public class Alarm implements Disposable {
  /** The thread the requests run on; the stand-in runs them all on the application's pool. */
  public enum ThreadToUse {
    SWING_THREAD, POOLED_THREAD
  }

  private final List<Future<?>> myRequests = new CopyOnWriteArrayList<>();

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  public void addRequest(Runnable request, long delayMillis) {
    myRequests.removeIf(Future::isDone);
    myRequests.add(AppExecutorUtil.getAppScheduledExecutorService().schedule(request, delayMillis, TimeUnit.MILLISECONDS));
  }

  public int cancelAllRequests() {
    int count = 0;
    for (Future<?> request : myRequests) {
      if (request.cancel(false)) count++;
    }
    myRequests.clear();
    return count;
  }

  @Override
  public void dispose() {
    cancelAllRequests();
  }
}
