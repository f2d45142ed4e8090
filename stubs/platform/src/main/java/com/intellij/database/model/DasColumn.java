// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasColumn extends DasObject {
  @NotNull DataType getDataType();
}
