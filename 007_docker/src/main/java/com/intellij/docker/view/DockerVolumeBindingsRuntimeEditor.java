/*
 * Renders the volume bindings of a container config as lines for the base editor's tab, and keeps
 * the optional Docker server the bindings are on for callers of getServer.
 */
package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.remoteServer.configuration.RemoteServer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mounts of a container, as host path:container path[:ro], on the given Docker server.
 */
public class DockerVolumeBindingsRuntimeEditor extends DockerRuntimeEditorBase {
  /**
   * May be null; getLines does not use it.
   */
  private final RemoteServer<?> myServer;

  public DockerVolumeBindingsRuntimeEditor(@NotNull DockerAgentContainerConfig config,
                                           @NotNull Consumer<DockerAgentContainerConfig> saveCallback,
                                           @Nullable RemoteServer<?> server) {
    super(DockerBundle.message("DockerVolumeBindingsRuntimeEditor.name"), config, saveCallback);
    myServer = server;
  }

  public @Nullable RemoteServer<?> getServer() {
    return myServer;
  }

  @Override
  protected @NotNull List<String> getLines() {
    // A read-only binding gets a :ro suffix, so host path /data bound read-only at /var/lib gives
    // /data:/var/lib:ro. A missing config or bindings array gives no lines.
    return myConfig == null || myConfig.getVolumeBindings() == null ? List.of()
           : Arrays.stream(myConfig.getVolumeBindings())
             .map(v -> v.getHostPath() + ":" + v.getContainerPath() + (v.isReadOnly() ? ":ro" : ""))
             .collect(Collectors.toList());
  }
}
