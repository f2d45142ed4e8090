// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution;

/** A way to run a configuration (run, debug, ...), known by its id. */
public abstract class Executor {
  public abstract String getId();
}
