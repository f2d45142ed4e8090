// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

/** What a connection was opened to. */
public interface DatabaseConnectionPoint {
  @NotNull LocalDataSource getDataSource();
}
