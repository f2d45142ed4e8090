// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.families;

import com.intellij.database.model.basic.BasicModElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A naming family whose elements are also found by their object id. */
public interface ModNamingIdentifyingFamily<E extends BasicModElement> extends ModNamingFamily<E>, NamingIdentifyingFamily<E> {
  @Nullable E getByObjectId(long objectId);

  /** The element of the object id, made when the family has none, with the name given (kept when null); it counts as synchronized. */
  @NotNull E renew(long objectId, @Nullable String name);
}
