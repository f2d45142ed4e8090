// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/** A user-defined type that is defined over another: its data type, and that type's definition when it is a user's one too. */
public interface DasUserDefinedTypeEx extends DasUserDefinedType {
  @Nullable DataType getSuperDataType();

  @Nullable DasUserDefinedType getSuperType();
}
