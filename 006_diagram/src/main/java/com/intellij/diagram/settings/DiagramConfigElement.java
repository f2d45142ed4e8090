package com.intellij.diagram.settings;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * One option of a diagram settings group, on or off by default.
 */
public class DiagramConfigElement {
  public enum Type { CHECKBOX }

  @NotNull private final @Nls String myName;
  /**
   * Only the initial state; the current choice is not stored here.
   */
  private final boolean myChecked;

  public DiagramConfigElement(@NotNull @Nls String name, boolean checked) {
    myName = name;
    myChecked = checked;
  }

  @NotNull
  public @Nls String getName() {
    return myName;
  }

  /** The default state. */
  public boolean isChecked() {
    return myChecked;
  }

  @NotNull
  public Type getType() {
    // Every option is a checkbox; the enum has no other kind.
    return Type.CHECKBOX;
  }
}
