// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.util.Key;

public final class IdeBackgroundUtil {
  /** Client property of a component that the IDE background image is not painted under. */
  public static final Key<Boolean> NO_BACKGROUND = Key.create("NO_BACKGROUND");

  private IdeBackgroundUtil() {
  }
}
