// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

/** An object that has a type: a table is of the record type of its columns. */
public interface DasTypeAwareObject extends DasObject {
  @NotNull DasType getDasType();
}
