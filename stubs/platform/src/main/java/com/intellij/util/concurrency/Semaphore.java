// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.concurrency;

/** A counter that waitFor waits to reach zero: down raises it, up lowers it. */
public class Semaphore {
  private int myCount;

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    if (myCount > 0) myCount--;
    if (myCount == 0) notifyAll();
  }

  public synchronized void waitFor() {
    while (myCount > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public synchronized boolean waitFor(long timeoutMillis) {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (myCount > 0) {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return false;
      try {
        wait(left);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }
}
