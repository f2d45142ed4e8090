// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

/** A schema model of a data source. */
public interface BasicModel {
  @NotNull BasicRoot getRoot();

  /** The type of the element, computed by the computer (the host keeps it while the model does not change). */
  default @NotNull DasType getCacheableDasType(@NotNull BasicElement element, @NotNull Supplier<? extends DasType> computer) {
    return computer.get();
  }
}
