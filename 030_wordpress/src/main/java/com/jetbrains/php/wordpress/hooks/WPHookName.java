package com.jetbrains.php.wordpress.hooks;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a hook as given to the registering or invoking call, e.g. "init".
 */
public final class WPHookName {
  private final String myName;

  public WPHookName(@NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    // Matching is case-sensitive, so "Init" and "init" are different hooks, unlike the function
    // names in WPHookType.
    return o instanceof WPHookName && ((WPHookName)o).myName.equals(myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
