package com.intellij.docker.agent.settings;

/**
 * The editable settings of an existing container, as shown in the services view and passed back to
 * update it.
 */
public interface DockerAgentContainerConfig extends DockerAgentContainerInspection {
  DockerEnvVar[] getEnvVars();

  DockerPortBinding[] getPortBindings();

  DockerVolumeBinding[] getVolumeBindings();
}
