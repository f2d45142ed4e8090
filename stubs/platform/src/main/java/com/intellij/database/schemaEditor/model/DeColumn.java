// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.basic.BasicModTableColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.Set;

/** A column as the user edits it in an object dialog: its default, its flags, and the model column it was made from. */
public class DeColumn {
  public enum Flag { NOT_NULL, AUTO_INC }

  public final @NotNull Set<Flag> flags = EnumSet.noneOf(Flag.class);
  public @Nullable String defaultValue;
  private final @Nullable BasicModTableColumn myOrigin;

  public DeColumn(@Nullable BasicModTableColumn origin) {
    myOrigin = origin;
  }

  /** The model column the edited one was made from; null for a new column. */
  public @Nullable BasicModTableColumn unwrap() {
    return myOrigin;
  }
}
