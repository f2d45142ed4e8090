/*
 * Fluent builder that collects bind mounts, one for each addBoundVolume call, in call order, and
 * hands them out as a list.
 */
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the volumes of a container to run.
 */
public final class VolumesBuilder {
  /**
   * Duplicates are kept, because nothing checks for a repeated container path.
   */
  private final List<DockerVolumeBinding> myVolumes = new ArrayList<>();

  private VolumesBuilder() {
  }

  public static @NotNull VolumesBuilder builder() {
    return new VolumesBuilder();
  }

  /**
   * Mounts the host path at the container path.
   */
  public @NotNull VolumesBuilder addBoundVolume(@NotNull String containerPath, @NotNull String hostPath) {
    // The false flag is passed to every binding made here.
    myVolumes.add(new DockerVolumeBindingImpl(containerPath, hostPath, false));
    return this;
  }

  public @NotNull List<DockerVolumeBinding> build() {
    // Each call returns a new list, so volumes added later do not change lists already built.
    return new ArrayList<>(myVolumes);
  }
}
