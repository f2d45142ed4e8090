/*
 * Describes a deployment for the agent as a set of getters, and Adapter is a base where every
 * value is unset, so an implementation overrides only the settings it has. Apart from the image
 * tags, which come back as an empty array, the source type, which defaults to IMAGE, and the
 * build-only flag, which is false, the Adapter's values are null.
 */
package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * What to deploy: the source (a Dockerfile or an image), the image tags, and the container's
 * settings. A null value means "not set".
 */
public interface DockerAgentDeploymentConfig {
  File getFile();

  /**
   * Never null; an empty array means no tags.
   */
  String @NotNull [] getImageTags();

  String getContainerName();

  String[] getCustomRunOptions();

  String[] getCustomBuildOptions();

  DockerLabel[] getLabels();

  /**
   * The name of a {@link DockerAgentSourceType}.
   */
  String sourceType();

  boolean isBuildImageOnly();

  File getCustomContextFolder();

  String[] getEntrypoint();

  String[] getCommand();

  DockerPortBinding[] getPortBindings();

  /**
   * Boxed so that null can mean the option was not given, as opposed to an explicit value.
   */
  Boolean getPublishAllPorts();

  DockerLink[] getLinks();

  DockerVolumeBinding[] getVolumeBindings();

  DockerEnvVar[] getEnvVars();

  DockerEnvVar[] getBuildArgs();

  String[] getImplicitlyRequiredImages();

  /**
   * Leaves every value unset; subclasses override what they set.
   */
  class Adapter implements DockerAgentDeploymentConfig {
    @Override
    public File getFile() {
      return null;
    }

    @Override
    public String @NotNull [] getImageTags() {
      // An empty array rather than null, to keep the non-null contract of getImageTags.
      return new String[0];
    }

    @Override
    public String getContainerName() {
      return null;
    }

    @Override
    public String[] getCustomRunOptions() {
      return null;
    }

    @Override
    public String[] getCustomBuildOptions() {
      return null;
    }

    @Override
    public DockerLabel[] getLabels() {
      return null;
    }

    @Override
    public String sourceType() {
      // Defaults to an existing image; the value is the enum constant's name, "IMAGE", which is
      // the form sourceType promises.
      return DockerAgentSourceType.IMAGE.name();
    }

    @Override
    public boolean isBuildImageOnly() {
      return false;
    }

    @Override
    public File getCustomContextFolder() {
      return null;
    }

    @Override
    public String[] getEntrypoint() {
      return null;
    }

    @Override
    public String[] getCommand() {
      return null;
    }

    @Override
    public DockerPortBinding[] getPortBindings() {
      return null;
    }

    @Override
    public Boolean getPublishAllPorts() {
      // Off maps to null rather than Boolean.FALSE, so a subclass that overrides only
      // isPublishAllPorts can turn the setting on but never reports it as explicitly off.
      return isPublishAllPorts() ? Boolean.TRUE : null;
    }

    public boolean isPublishAllPorts() {
      return false;
    }

    @Override
    public DockerLink[] getLinks() {
      return null;
    }

    @Override
    public DockerVolumeBinding[] getVolumeBindings() {
      return null;
    }

    @Override
    public DockerEnvVar[] getEnvVars() {
      return null;
    }

    @Override
    public DockerEnvVar[] getBuildArgs() {
      return null;
    }

    @Override
    public String[] getImplicitlyRequiredImages() {
      return null;
    }
  }
}
