// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** An object with a data type: a column, an argument, a type defined as another. */
public interface DasTypedObject extends DasObject {
  @NotNull DataType getDataType();
}
