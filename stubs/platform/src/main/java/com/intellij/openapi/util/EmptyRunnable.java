// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

/** A runnable that does nothing. */
public final class EmptyRunnable implements Runnable {
  public static final Runnable INSTANCE = new EmptyRunnable();

  public static Runnable getInstance() {
    return INSTANCE;
  }

  @Override
  public void run() {
  }
}
