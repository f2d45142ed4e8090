// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

import com.intellij.database.model.DasUserDefinedType;
import org.jetbrains.annotations.NotNull;

/** The type of a user-defined type that is another type under a name: rendered by the name. */
public interface DasAliasDefinedType extends DasType {
  @NotNull DasType getInnerType();

  @NotNull DasUserDefinedType getDefinition();

  @Override
  default @NotNull String render() {
    return getDefinition().getName();
  }
}
