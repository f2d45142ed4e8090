// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A family whose elements are found by name. */
public interface ModNamingFamily<E extends BasicModElement> extends ModFamily<E>, NamingFamily<E> {
  @Override
  @Nullable E get(@NotNull String name);

  /** The element of the name, made when the family has none; it counts as synchronized. */
  @NotNull E renew(@NotNull String name);
}
