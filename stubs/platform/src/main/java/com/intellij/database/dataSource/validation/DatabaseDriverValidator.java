// Stand-in of the host's API, written from this project's callers: the host downloads driver files from its
// repository; the stand-in host has no network and its download tasks fetch nothing.
package com.intellij.database.dataSource.validation;

import com.intellij.database.dataSource.DatabaseArtifactList;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class DatabaseDriverValidator {
  private DatabaseDriverValidator() {
  }

  /** Whether every file of the driver names a version (the stand-in keeps no downloaded files to compare). */
  public static boolean isDriverFilesUpToDate(@NotNull DatabaseDriver driver, @NotNull List<DatabaseDriverImpl.ArtifactRef> artifacts) {
    return artifacts.stream().allMatch(a -> !a.version().isEmpty());
  }

  public static @NotNull NamedProgressive createDownloaderTask(@NotNull LocalDataSource dataSource, @Nullable DatabaseConfigEditor editor) {
    return task("Downloading the driver files of " + dataSource.getName());
  }

  public static @NotNull NamedProgressive createDownloadTask(@NotNull DatabaseArtifactList.ArtifactVersion version, @NotNull DatabaseDriver driver,
                                                            @Nullable DatabaseConfigEditor controller) {
    return task("Downloading " + version.artifact.id + " " + version.version);
  }

  private static NamedProgressive task(String name) {
    return new NamedProgressive() {
      @Override
      public @NotNull String getName() {
        return name;
      }

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
      }
    };
  }
}
