// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDriverImpl implements DatabaseDriver {
  /** A driver file by artifact id, version and channel. */
  public record ArtifactRef(@NotNull String id, @NotNull String version, @NotNull String channel) {
  }

  private final List<ArtifactRef> myArtifacts = new ArrayList<>();
  private String myVmOptions = "";

  public static @NotNull ArtifactRef createArtifactRef(@NotNull String id, @NotNull String version, @NotNull String channel) {
    return new ArtifactRef(id, version, channel);
  }

  @Override
  public @NotNull String getVmOptions() {
    return myVmOptions;
  }

  public void setVmOptions(@NotNull String vmOptions) {
    myVmOptions = vmOptions;
  }

  @Override
  public @NotNull List<ArtifactRef> getArtifacts() {
    return myArtifacts;
  }
}
