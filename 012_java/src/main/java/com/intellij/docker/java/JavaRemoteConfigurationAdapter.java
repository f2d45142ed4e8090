/*
 * Connects the platform's Remote JVM debug run configuration to Docker remote-server requests.
 * createAdapter builds a request with one main port mapping. recognizeCommandLine hands out the
 * shared JavaCommandAdjuster for commands it can rewrite. bind copies the run configuration's PORT
 * into that request's main debug port as the local port.
 */
package com.intellij.docker.java;

import com.intellij.docker.remoteDebug.RemotePortRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.remote.RemoteConfiguration;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JavaRemoteConfigurationAdapter extends RemoteServerRequestAdapterFactory {
  private final JavaCommandAdjuster myCommandAdjuster = new JavaCommandAdjuster();

  private JavaRemoteConfigurationAdapter() {
    // Ties this factory to RemoteConfiguration run configurations.
    super(RemoteConfiguration.class);
  }

  @Override
  public @Nullable RemoteServerRequest createAdapter() {
    RemoteServerRequest.Builder builder = new RemoteServerRequest.Builder();
    builder.withMainPortMapping("Java debugger port");
    return builder.build();
  }

  @Override
  public @Nullable CommandLineAdjuster recognizeCommandLine(@NotNull String commandLine) {
    // Returns null for commands the adjuster cannot rewrite, such as ones not starting with "java
    // ".
    return myCommandAdjuster.canAdjust(commandLine) ? myCommandAdjuster : null;
  }

  @Override
  public void bind(@NotNull RemoteServerRequest adapter, @NotNull RunConfiguration adaptee) {
    RemotePortRequest javaDebugPortRequest = adapter.findMainDebugPortRequest();
    assert javaDebugPortRequest != null;
    assert adaptee instanceof RemoteConfiguration;
    Integer localPort = parsePort((RemoteConfiguration)adaptee);
    // A missing or non-numeric PORT is stored as local port -1.
    javaDebugPortRequest.setLocalPort(Optional.ofNullable(localPort).orElse(-1));
  }

  private static Integer parsePort(@NotNull RemoteConfiguration runConfig) {
    String portString = runConfig.PORT;
    if (portString == null) return null;
    try {
      return Integer.parseInt(portString);
    }
    catch (NumberFormatException e) {
      // For example "5005" gives 5005, while "abc" gives null, as does a null PORT.
      return null;
    }
  }
}
