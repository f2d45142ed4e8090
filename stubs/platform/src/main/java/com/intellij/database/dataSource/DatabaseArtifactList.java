// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

/** The driver files the tooling can download. */
public final class DatabaseArtifactList {
  public static final class Artifact {
    public final String id;

    public Artifact(@NotNull String id) {
      this.id = id;
    }
  }

  public static final class ArtifactVersion {
    public final Artifact artifact;
    public final String version;

    public ArtifactVersion(@NotNull Artifact artifact, @NotNull String version) {
      this.artifact = artifact;
      this.version = version;
    }
  }

  private DatabaseArtifactList() {
  }
}
