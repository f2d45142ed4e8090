// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

/** A linter's settings in a project, and whether the linter is on. */
public final class ExtendedLinterState<S> {
  private final boolean myEnabled;
  private final S myState;

  public ExtendedLinterState(boolean enabled, S state) {
    myEnabled = enabled;
    myState = state;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public S getState() {
    return myState;
  }
}
