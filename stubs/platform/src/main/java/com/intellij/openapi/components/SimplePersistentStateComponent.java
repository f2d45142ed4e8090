// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

/** A persistent service whose whole state is one {@link BaseState} bean, replaced on each load. */
public abstract class SimplePersistentStateComponent<T extends BaseState> implements PersistentStateComponent<T> {
  private volatile T myState;

  protected SimplePersistentStateComponent(@NotNull T initialState) {
    myState = initialState;
  }

  @Override
  public @NotNull T getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull T state) {
    myState = state;
  }
}
