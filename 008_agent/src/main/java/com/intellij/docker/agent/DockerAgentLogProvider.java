package com.intellij.docker.agent;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The agent's logger: each level hands the message on to the consumer given for it; trace messages
 * go out only with tracing on.
 */
public class DockerAgentLogProvider {
  private final Consumer<String> myInfo;
  private final Consumer<String> myTrace;
  private final Consumer<String> myWarn;
  private final Consumer<String> myError;
  /**
   * Fixed at construction. Trace calls made while it is false are dropped, not kept for later.
   */
  private final boolean myWithTracing;

  public DockerAgentLogProvider(@NotNull Consumer<String> info,
                                @NotNull Consumer<String> trace,
                                @NotNull Consumer<String> warn,
                                @NotNull Consumer<String> error,
                                boolean withTracing) {
    myInfo = info;
    myTrace = trace;
    myWarn = warn;
    myError = error;
    myWithTracing = withTracing;
  }

  public void info(String message) {
    myInfo.accept(message);
  }

  public void trace(String message) {
    // Only trace checks the switch; info, warn and error always pass their message on.
    if (myWithTracing) myTrace.accept(message);
  }

  public void warn(String message) {
    myWarn.accept(message);
  }

  public void error(String message) {
    myError.accept(message);
  }
}
