package com.intellij.docker.compose.cli;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "docker compose down", optionally removing volumes (-v), orphans and images (--rmi).
 */
public class DockerComposeDownCliBuilder extends AbstractDockerComposeCmdCliBuilder<DockerComposeDownCliBuilder> {
  /**
   * The value of --rmi; none adds no option.
   */
  public enum ImageKind {
    /**
     * Lower case because name() goes to --rmi as is.
     */
    all, local, none
  }

  private boolean myRemoveVolumes;
  private boolean myRemoveOrphans;
  /**
   * By default no --rmi is added.
   */
  private ImageKind myRemoveImages = ImageKind.none;

  @Override
  protected DockerComposeDownCliBuilder getThisBuilder() {
    return this;
  }

  public DockerComposeDownCliBuilder withRemoveVolumes(boolean removeVolumes) {
    myRemoveVolumes = removeVolumes;
    return this;
  }

  public DockerComposeDownCliBuilder withRemoveOrphans(boolean removeOrphans) {
    myRemoveOrphans = removeOrphans;
    return this;
  }

  public DockerComposeDownCliBuilder withRemoveImages(@NotNull ImageKind removeImages) {
    myRemoveImages = removeImages;
    return this;
  }

  @Override
  public @NotNull GeneralCommandLine buildCommandLine() {
    // Down takes the files too, so it addresses the same project as up did.
    GeneralCommandLine commandLine = buildCommandLineBeginning(true);
    commandLine.addParameter("down");
    if (myRemoveVolumes) commandLine.addParameter("--volumes");
    if (myRemoveOrphans) commandLine.addParameter("--remove-orphans");
    if (myRemoveImages != ImageKind.none) commandLine.addParameters("--rmi", myRemoveImages.name());
    List<String> options = getSubcommandOptions();
    // Extra options come after "down" and the builder's own flags.
    if (options != null) commandLine.addParameters(options);
    return commandLine;
  }
}
