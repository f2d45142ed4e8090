package com.intellij.javascript.jest.coverage;

import com.intellij.util.concurrency.AppExecutorUtil;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Watches a file that another process is writing and tells once the writes have settled: the file is looked at every
 * {@code checkIntervalMillis} (the first time after {@code initialDelayMillis}); when it exists and its size and time
 * stayed the same for {@code settledCheckCount} looks in a row, the callback runs once. Watching stops then, after
 * {@code maxCheckCount} looks, when the condition to go on fails, or on {@link #stop()}.
 */
public final class FileModificationsSettledDownTracker {
  private final File myFile;
  private final int mySettledCheckCount;
  private final int myMaxCheckCount;
  private final BooleanSupplier myShouldContinue;
  private final Runnable myOnSettled;
  private final ScheduledFuture<?> myFuture;
  private long myLastLength = -1;
  private long myLastModified = -1;
  private int myStableChecks;
  private int myChecks;

  public FileModificationsSettledDownTracker(@NotNull String filePath,
                                             int initialDelayMillis,
                                             int checkIntervalMillis,
                                             int settledCheckCount,
                                             int maxCheckCount,
                                             @NotNull BooleanSupplier shouldContinue,
                                             @NotNull Runnable onSettled) {
    myFile = new File(filePath);
    mySettledCheckCount = settledCheckCount;
    myMaxCheckCount = maxCheckCount;
    myShouldContinue = shouldContinue;
    myOnSettled = onSettled;
    // Scheduled from the constructor, so a check may run before myFuture is assigned. The null
    // test in check returns early in that case.
    myFuture = AppExecutorUtil.getAppScheduledExecutorService()
      .scheduleWithFixedDelay(this::check, initialDelayMillis, checkIntervalMillis, TimeUnit.MILLISECONDS);
  }

  private synchronized void check() {
    // Lets a check that was already queued do nothing once the watch has been stopped.
    if (myFuture == null || myFuture.isCancelled()) return;
    // The counter only rises, so at most maxCheckCount looks happen. With a maximum of 10, the
    // eleventh look stops the watch.
    if (!myShouldContinue.getAsBoolean() || ++myChecks > myMaxCheckCount) {
      stop();
      return;
    }
    // A missing file, or a folder at that path, gives -1. A length of -1 never counts as stable.
    long length = myFile.isFile() ? myFile.length() : -1;
    long modified = myFile.isFile() ? myFile.lastModified() : -1;
    // The first look can never be stable, since the last values start at -1. With
    // settledCheckCount 3 and an interval of 500 ms, the callback runs at the fourth look at the
    // earliest, 1.5 s after the first.
    myStableChecks = length >= 0 && length == myLastLength && modified == myLastModified ? myStableChecks + 1 : 0;
    myLastLength = length;
    myLastModified = modified;
    if (myStableChecks >= mySettledCheckCount) {
      // Stopped before the callback runs, so the callback runs at most once.
      stop();
      myOnSettled.run();
    }
  }

  public void stop() {
    // false: a check already running is not interrupted.
    myFuture.cancel(false);
  }
}
