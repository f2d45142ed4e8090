package com.jetbrains.php.wordpress.hooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hook: its name and whether it is an action or a filter. Hooks are the keys of {@link WPHooksIndex}.
 */
public final class WPHook {
  private final WPHookName myName;
  private final WPHookType myType;

  public WPHook(@NotNull WPHookName name, @NotNull WPHookType type) {
    myName = name;
    myType = type;
  }

  public @NotNull WPHookName getName() {
    return myName;
  }

  public @NotNull WPHookType getType() {
    return myType;
  }

  /**
   * A null name or type gives false, because myName is never null and never equals null.
   */
  public boolean equals(@Nullable WPHookName name, @Nullable WPHookType type) {
    return myName.equals(name) && myType == type;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WPHook && ((WPHook)o).equals(myName, myType);
  }

  @Override
  public int hashCode() {
    // This agrees with equals: the same name and type give the same hash, which the index's
    // HashMap and stored keys rely on.
    return 31 * myName.hashCode() + myType.hashCode();
  }

  @Override
  public String toString() {
    return myName.toString();
  }
}
