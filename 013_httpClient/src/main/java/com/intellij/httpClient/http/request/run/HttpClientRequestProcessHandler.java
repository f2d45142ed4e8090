package com.intellij.httpClient.http.request.run;

import com.intellij.execution.process.ProcessHandler;

import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * The "process" of running requests, shown in a run console. A request with a response handler script has a second
 * handler for the script's tests; stopping the requests stops it too.
 */
public class HttpClientRequestProcessHandler extends ProcessHandler {
  private final ProcessHandler myPostProcessorHandler;

  public HttpClientRequestProcessHandler(@Nullable ProcessHandler postProcessorHandler) {
    myPostProcessorHandler = postProcessorHandler;
  }

  public @Nullable ProcessHandler getPostProcessorHandler() {
    return myPostProcessorHandler;
  }

  /** Ends the run once every request has been handled. */
  public void notifyRequestsDone() {
    // Exit code is always 0, even when requests failed.
    notifyProcessTerminated(0);
  }

  @Override
  protected void destroyProcessImpl() {
    // The script's handler is stopped before this one reports its end.
    if (myPostProcessorHandler != null) myPostProcessorHandler.destroyProcess();
    notifyProcessTerminated(0);
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessTerminated(0);
  }

  @Override
  public boolean detachIsDefault() {
    // Stopping destroys the run rather than detaching from it.
    return false;
  }

  @Override
  public @Nullable OutputStream getProcessInput() {
    // The run takes no input.
    return null;
  }
}
