// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.openapi.project.Project;

/** A linter's settings in a project (a project service of each linter); off until they are set. */
public abstract class JSLinterConfiguration<S> {
  private volatile ExtendedLinterState<S> myExtendedState;

  public static <C extends JSLinterConfiguration<?>> C getInstance(Project project, Class<C> configurationClass) {
    return project.getService(configurationClass);
  }

  protected abstract S getDefaultState();

  public ExtendedLinterState<S> getExtendedState() {
    ExtendedLinterState<S> state = myExtendedState;
    return state != null ? state : new ExtendedLinterState<>(false, getDefaultState());
  }

  public void setExtendedState(boolean enabled, S state) {
    myExtendedState = new ExtendedLinterState<>(enabled, state);
  }
}
