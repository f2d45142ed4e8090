// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs the registered callbacks when the host signals low memory. */
public final class LowMemoryWatcher {
  /**
   * Watchers are held strongly here and run until stop(); the platform holds them weakly, so there
   * a watcher that is no longer referenced stops getting signals.
   */
  private static final List<LowMemoryWatcher> ourWatchers = new CopyOnWriteArrayList<>();
  private final Runnable myRunnable;

  private LowMemoryWatcher(Runnable runnable) {
    myRunnable = runnable;
  }

  public static LowMemoryWatcher register(Runnable runnable) {
    LowMemoryWatcher watcher = new LowMemoryWatcher(runnable);
    ourWatchers.add(watcher);
    return watcher;
  }

  public static void register(Runnable runnable, Disposable parentDisposable) {
    LowMemoryWatcher watcher = register(runnable);
    Disposer.register(parentDisposable, watcher::stop);
  }

  public void stop() {
    ourWatchers.remove(this);
  }

  public static void onLowMemorySignalReceived(boolean afterGc) {
    for (LowMemoryWatcher watcher : ourWatchers) watcher.myRunnable.run();
  }
}
