/*
 * Renders the environment variables of a container config as lines for the base editor's tab, one
 * NAME=value per variable, e.g. JAVA_HOME=/opt/jdk.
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
 * The environment variables of a container, as NAME=value.
 */
public class DockerEnvVarsRuntimeEditor extends DockerRuntimeEditorBase {
  public DockerEnvVarsRuntimeEditor(@NotNull DockerAgentContainerConfig config, @NotNull Consumer<DockerAgentContainerConfig> saveCallback) {
    super(DockerBundle.message("DockerEnvVarsRuntimeEditor.name"), config, saveCallback);
  }

  @Override
  protected @NotNull List<String> getLines() {
    // A missing config or variable array gives no lines instead of failing; the lines follow the
    // array's order.
    return myConfig == null || myConfig.getEnvVars() == null ? List.of()
           : Arrays.stream(myConfig.getEnvVars()).map(e -> e.getName() + "=" + e.getValue()).collect(Collectors.toList());
  }
}
