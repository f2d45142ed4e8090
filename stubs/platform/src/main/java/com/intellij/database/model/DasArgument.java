// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** An argument of a routine. */
public interface DasArgument extends DasObject {
  @NotNull DataType getDataType();
}
