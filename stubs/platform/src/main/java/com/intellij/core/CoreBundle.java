// Stand-in of the host's API, written from this project's callers.
package com.intellij.core;

import com.intellij.DynamicBundle;

/** The messages of the host's core (messages/CoreBundle.properties). */
public final class CoreBundle extends DynamicBundle {
  private static final CoreBundle INSTANCE = new CoreBundle();

  private CoreBundle() {
    super("messages.CoreBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }
}
