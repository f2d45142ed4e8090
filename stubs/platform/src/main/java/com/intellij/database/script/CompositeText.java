// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script;

import org.jetbrains.annotations.NotNull;

/** Source text of a database object, with where it came from. */
public interface CompositeText {
  enum Kind { ORIGINAL_TEXT }

  @NotNull String getText();

  @NotNull Kind getKind();
}
