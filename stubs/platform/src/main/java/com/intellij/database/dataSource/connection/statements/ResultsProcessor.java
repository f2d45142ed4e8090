// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.Statement;

/** Reads what the statement's current result holds. */
@FunctionalInterface
public interface ResultsProcessor<T> {
  T process(@NotNull Statement statement) throws Exception;
}
