// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

/** A data source: a database system the tooling connects to. */
public interface DasDataSource {
  @NotNull Dbms getDbms();
}
