// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime;

import java.util.concurrent.Executor;

/** Runs a server's tasks one after another, off the UI thread. */
public interface ServerTaskExecutor extends Executor {
  void submit(Runnable command);

  @Override
  default void execute(Runnable command) {
    submit(command);
  }
}
