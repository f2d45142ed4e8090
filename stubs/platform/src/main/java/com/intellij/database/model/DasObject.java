// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An object of a database's schema tree. */
public interface DasObject {
  @NotNull String getName();

  @NotNull ObjectKind getKind();

  @Nullable DasObject getDasParent();

  @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind);
}
