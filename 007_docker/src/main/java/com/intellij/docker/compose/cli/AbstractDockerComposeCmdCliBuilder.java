package com.intellij.docker.compose.cli;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a "docker compose SUBCOMMAND" command line for one Docker connection: the docker executable,
 * DOCKER_HOST, the compose files (-f) and the env file.
 */
public abstract class AbstractDockerComposeCmdCliBuilder<Self extends AbstractDockerComposeCmdCliBuilder<Self>> {
  /**
   * Null until withServerConfiguration is called; then the command runs plain "docker" with no
   * DOCKER_HOST.
   */
  private DockerCloudConfiguration myServerConfiguration;
  private final List<Path> myFiles = new ArrayList<>();
  private String myEnvFile;
  private List<String> mySubcommandOptions;

  /**
   * Subclasses return this, so chained calls keep the subclass type.
   */
  protected abstract Self getThisBuilder();

  public abstract @NotNull GeneralCommandLine buildCommandLine();

  public Self withServerConfiguration(@NotNull DockerCloudConfiguration serverConfiguration) {
    myServerConfiguration = serverConfiguration;
    return getThisBuilder();
  }

  public Self withFiles(@NotNull List<Path> files) {
    // Replaces the list: calling twice keeps only the second one.
    myFiles.clear();
    myFiles.addAll(files);
    return getThisBuilder();
  }

  /**
   * A blank path means no env file.
   */
  public Self withEnvFile(@Nullable String envFile) {
    myEnvFile = StringUtil.isEmptyOrSpaces(envFile) ? null : envFile;
    return getThisBuilder();
  }

  /**
   * Extra options of the subcommand, put after the builder's own.
   */
  public Self withSubcommandOptions(@Nullable List<String> options) {
    // Null means no extra options.
    mySubcommandOptions = options;
    return getThisBuilder();
  }

  protected @Nullable List<String> getSubcommandOptions() {
    return mySubcommandOptions;
  }

  /**
   * "docker compose -f a.yml -f b.yml --env-file .env"; the files and env file only when asked for.
   */
  protected @NotNull GeneralCommandLine buildCommandLineBeginning(boolean withFiles) {
    String exe = myServerConfiguration == null ? "docker" : myServerConfiguration.getDockerCliPath();
    GeneralCommandLine commandLine = new GeneralCommandLine(exe, "compose");
    // DOCKER_HOST is set only when the configuration has a URL.
    if (myServerConfiguration != null && myServerConfiguration.getApiUrl() != null) {
      commandLine.withEnvironment("DOCKER_HOST", myServerConfiguration.getApiUrl());
    }
    // False leaves out both the -f files and the env file.
    if (withFiles) {
      for (Path file : myFiles) {
        // One -f per file, in list order; compose merges later files over earlier ones.
        commandLine.addParameters("-f", file.toString());
      }
      if (myEnvFile != null) {
        commandLine.addParameters("--env-file", myEnvFile);
      }
    }
    return commandLine;
  }
}
