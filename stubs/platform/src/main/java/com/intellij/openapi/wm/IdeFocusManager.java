// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;

/** Moves the keyboard focus. */
public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public void requestFocus(Component component, boolean forced) {
    component.requestFocusInWindow();
  }

  /** Runs the runnable once the focus has settled; the stand-in has no focus changes in flight and runs it now. */
  public void doWhenFocusSettlesDown(Runnable runnable) {
    runnable.run();
  }
}
