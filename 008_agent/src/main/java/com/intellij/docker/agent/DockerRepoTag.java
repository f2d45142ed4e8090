/*
 * Parses and formats Docker image references as a repository plus an optional tag; toString and
 * the repository config built from it give the same "repository:tag" text, or the bare repository
 * when the tag is null.
 */
package com.intellij.docker.agent;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image reference split into repository and tag; "app" means "app:latest" and a digest
 * ("app@sha256:...") is kept whole.
 */
public final class DockerRepoTag {
  public static final String LATEST = "latest";

  private final String myRepository;
  private final @Nullable String myTag;

  public DockerRepoTag(@NotNull String repository, @Nullable String tag) {
    myRepository = repository;
    myTag = tag;
  }

  public static @NotNull DockerRepoTag fromString(@NotNull String reference) {
    String trimmed = reference.trim();
    // A digest reference stays whole with a null tag, so it is formatted back unchanged.
    if (trimmed.contains("@")) return new DockerRepoTag(trimmed, null);
    int colon = trimmed.lastIndexOf(':');
    // a colon before the last slash belongs to a registry port, e.g. "localhost:5000/app"
    if (colon < 0 || colon < trimmed.lastIndexOf('/')) return new DockerRepoTag(trimmed, LATEST);
    // Example: "localhost:5000/app" has its last colon at index 9, before the slash at 14, so it
    // gets "latest"; "localhost:5000/app:2" splits at the colon after the slash into
    // "localhost:5000/app" and "2".
    return new DockerRepoTag(trimmed.substring(0, colon), trimmed.substring(colon + 1));
  }

  public @NotNull String getRepository() {
    return myRepository;
  }

  public @Nullable String getTag() {
    return myTag;
  }

  public @NotNull DockerAgentRepositoryConfig toAgentRepositoryConfig() {
    String qualified = myTag == null ? myRepository : myRepository + ":" + myTag;
    return () -> qualified;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DockerRepoTag other && myRepository.equals(other.myRepository) && Objects.equals(myTag, other.myTag);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myRepository, myTag);
  }

  @Override
  public String toString() {
    return myTag == null ? myRepository : myRepository + ":" + myTag;
  }
}
