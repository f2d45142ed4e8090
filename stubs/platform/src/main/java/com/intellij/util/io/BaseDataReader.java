// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

/** Reads a stream on a thread of its own. */
public abstract class BaseDataReader {
  /** How the reader waits for data. */
  public enum SleepingPolicy {
    BLOCKING, NON_BLOCKING
  }
}
