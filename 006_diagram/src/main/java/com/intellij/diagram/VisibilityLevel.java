package com.intellij.diagram;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A level of member visibility that a diagram shows, such as public or private.
 */
public class VisibilityLevel {
  @NotNull private final @Nls String myName;

  public VisibilityLevel(@NotNull @Nls String name) {
    myName = name;
  }

  @NotNull
  public @Nls String getName() {
    return myName;
  }

  /**
   * Returns the same name as getName and getDisplayName, so the three never differ.
   */
  @Override
  public String toString() {
    return myName;
  }

  /** The name shown in menus. */
  @NotNull
  public @Nls String getDisplayName() {
    return myName;
  }
}
