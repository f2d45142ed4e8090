// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A JDBC driver the user set up: its files (artifacts) and the VM options of its process. */
public interface DatabaseDriver {
  @NotNull String getVmOptions();

  @NotNull List<DatabaseDriverImpl.ArtifactRef> getArtifacts();
}
