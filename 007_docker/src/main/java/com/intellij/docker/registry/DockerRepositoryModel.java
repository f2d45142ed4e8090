/*
 * Immutable holder of the three parts of an image destination. DockerAgentRepositoryConfigImpl
 * joins these parts into the qualified tag.
 */
package com.intellij.docker.registry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where an image is pushed: registry address (none for Docker Hub), repository and tag.
 */
public class DockerRepositoryModel {
  /**
   * A null or blank address means Docker Hub, and the qualified tag then gets no registry prefix.
   */
  private final String myRegistryAddress;
  private final String myRepository;
  /**
   * A null or blank tag becomes "latest" in the qualified tag.
   */
  private final String myTag;

  public DockerRepositoryModel(@Nullable String registryAddress, @NotNull String repository, @Nullable String tag) {
    myRegistryAddress = registryAddress;
    myRepository = repository;
    myTag = tag;
  }

  public @Nullable String getRegistryAddress() {
    return myRegistryAddress;
  }

  public @NotNull String getRepository() {
    return myRepository;
  }

  public @Nullable String getTag() {
    return myTag;
  }
}
