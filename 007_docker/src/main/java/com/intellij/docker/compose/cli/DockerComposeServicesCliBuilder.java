package com.intellij.docker.compose.cli;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A compose subcommand acting on services: "docker compose SUBCOMMAND [services]"; no services
 * means all of them.
 */
public abstract class DockerComposeServicesCliBuilder<Self extends DockerComposeServicesCliBuilder<Self>>
  extends AbstractDockerComposeCmdCliBuilder<Self> {
  private final String mySubcommand;
  private final List<String> myServices = new ArrayList<>();

  protected DockerComposeServicesCliBuilder(@NotNull String subcommand) {
    mySubcommand = subcommand;
  }

  public Self withServices(String @NotNull ... services) {
    myServices.clear();
    myServices.addAll(Arrays.asList(services));
    return getThisBuilder();
  }

  @Override
  public @NotNull GeneralCommandLine buildCommandLine() {
    GeneralCommandLine commandLine = buildCommandLineBeginning(true);
    commandLine.addParameter(mySubcommand);
    List<String> options = getSubcommandOptions();
    if (options != null) commandLine.addParameters(options);
    commandLine.addParameters(myServices);
    return commandLine;
  }
}
