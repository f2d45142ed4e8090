// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/** How a statement runs: who it runs for (the user's or the tool's own statements). */
public final class Configuration {
  static final Configuration DEFAULT = new Configuration(SmartStatements.Source.USER);

  final SmartStatements.Source source;

  private Configuration(@NotNull SmartStatements.Source source) {
    this.source = source;
  }

  public static @NotNull Configuration sourced(@NotNull SmartStatements.Source source) {
    return new Configuration(source);
  }
}
