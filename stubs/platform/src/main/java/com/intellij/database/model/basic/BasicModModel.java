// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

/** A modifiable schema model. */
public interface BasicModModel extends BasicModel {
  @NotNull BasicModRoot getRoot();
}
