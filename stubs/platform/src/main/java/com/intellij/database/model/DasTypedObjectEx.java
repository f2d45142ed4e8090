// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

/** An object whose type is a structured type rather than a plain data type. */
public interface DasTypedObjectEx extends DasTypedObject {
  @NotNull DasType getDasType();
}
