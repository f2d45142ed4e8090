/*
 * Rewrites a plain `java ...` container command so the JVM starts a JDWP socket agent listening on
 * the requested remote debug port. adjust relies on canAdjust and understandsRequest both holding,
 * which its asserts check.
 */
package com.intellij.docker.java;

import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.remote.RemoteConfigurationType;

import org.jetbrains.annotations.NotNull;

final class JavaCommandAdjuster implements RemoteServerRequestAdapterFactory.CommandLineAdjuster {
  private static final String COMMAND_PREFIX = "java ";

  @Override
  public @NotNull ConfigurationType getConfigurationType() {
    ConfigurationType type = RemoteConfigurationType.getInstance();
    return type;
  }

  @Override
  public boolean canAdjust(@NotNull String baseCommand) {
    // The prefix includes the trailing space, so "javac ..." or a bare "java" are refused.
    // Commands that already carry a jdwp agent are left alone.
    return baseCommand.startsWith(COMMAND_PREFIX) && !baseCommand.contains("agentlib:jdwp");
  }

  @Override
  public boolean understandsRequest(@NotNull RemoteServerRequest request) {
    RemotePortRequest debugPort = request.findMainDebugPortRequest();
    // An effective remote port of -1 counts as no usable port.
    return debugPort != null && debugPort.getEffectiveRemotePort() != -1;
  }

  @Override
  public @NotNull String adjust(@NotNull String baseCommand, @NotNull RemoteServerRequest request) {
    assert canAdjust(baseCommand);
    assert understandsRequest(request);
    RemotePortRequest debugPort = request.findMainDebugPortRequest();
    assert debugPort != null;
    String agentlibDt = "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + debugPort.getEffectiveRemotePort();
    String java = "java";
    // With base "java -jar app.jar" and port 5005 this gives "java
    // -agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005 -jar app.jar". With
    // suspend=y the JVM waits for a debugger before running.
    String command = java + " " + agentlibDt + " " + baseCommand.substring(COMMAND_PREFIX.length());
    return command;
  }
}
