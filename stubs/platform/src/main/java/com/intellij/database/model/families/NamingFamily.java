// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicFamily;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A family whose elements are found by name. */
public interface NamingFamily<E extends BasicElement> extends BasicFamily<E> {
  @Nullable E get(@NotNull String name);
}
