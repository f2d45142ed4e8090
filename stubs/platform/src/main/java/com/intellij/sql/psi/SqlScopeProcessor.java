// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Collects the targets that a name may resolve to. */
public interface SqlScopeProcessor {
  /** Whether objects of the kind are looked for. */
  boolean mayAccept(@NotNull ObjectKind kind);

  /** Offers a target with its type ({@code explicit}: named as is); false stops the processing. */
  boolean executeTarget(@NotNull DasObject target, @Nullable SqlType type, @Nullable Boolean explicit, @NotNull ResolveState state);
}
