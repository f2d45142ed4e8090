// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.util;

import com.intellij.openapi.util.Computable;

/** Runs tasks on a server's agent and turns their failures into messages. */
public class AgentTaskExecutor {
  /** Runs the task in this thread; a failure becomes a {@link ServerRuntimeException} with its message. */
  public <T> T execute(Computable<T> task) throws ServerRuntimeException {
    try {
      return task.compute();
    }
    catch (RuntimeException e) {
      throw new ServerRuntimeException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
    }
  }

  /** Runs the task in this thread and hands the result, or the failure's message, to the callback. */
  public <T> void execute(Computable<T> task, CallbackWrapper<T> callback) {
    T result;
    try {
      result = execute(task);
    }
    catch (ServerRuntimeException e) {
      callback.onError(e.getMessage());
      return;
    }
    callback.onSuccess(result);
  }
}
