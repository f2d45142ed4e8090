// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** Which database objects a piece of SQL sees: a tree of name patterns from the data sources down. */
public final class TreePattern {
  public final @NotNull TreePatternNode.Group root;

  public TreePattern(@NotNull TreePatternNode.Group root) {
    this.root = root;
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
