// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.validation;

import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

/** A named piece of work that reports its progress. */
public interface NamedProgressive {
  @NotNull String getName();

  void run(@NotNull ProgressIndicator indicator);
}
