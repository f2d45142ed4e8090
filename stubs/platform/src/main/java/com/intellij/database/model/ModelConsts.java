// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** Defaults of the properties of model elements. */
public final class ModelConsts {
  /** The name of an element that has not been given one. */
  public static final @NotNull String NO_NAME = "";
  /** The data type of an element that has not been given one. */
  public static final @NotNull DataType NO_DATA_TYPE = DataType.UNKNOWN;

  private ModelConsts() {
  }
}
