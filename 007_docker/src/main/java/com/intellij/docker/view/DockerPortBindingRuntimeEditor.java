/*
 * Renders the port bindings of a container config as lines for the base editor's tab, in the
 * config's order.
 */
package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.i18n.DockerBundle;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The published ports of a container, as [host ip:]host port->container port/protocol.
 */
public class DockerPortBindingRuntimeEditor extends DockerRuntimeEditorBase {
  public DockerPortBindingRuntimeEditor(@NotNull DockerAgentContainerConfig config, @NotNull Consumer<DockerAgentContainerConfig> saveCallback) {
    super(DockerBundle.message("DockerPortBindingRuntimeEditor.name"), config, saveCallback);
  }

  @Override
  protected @NotNull List<String> getLines() {
    return myConfig == null || myConfig.getPortBindings() == null ? List.of()
           : Arrays.stream(myConfig.getPortBindings()).map(p -> (p.getHostIp() == null ? "" : p.getHostIp() + ":") + p.getHostPort() + "->" + p.getContainerPort() + "/" + p.getProtocol()).collect(Collectors.toList());
  }
}
