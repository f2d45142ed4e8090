// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.ActionCallback;

/** The open settings dialog, as its pages find it in their data context. */
public abstract class Settings {
  public static final DataKey<Settings> KEY = DataKey.create("SettingsEditor");

  /** The page with this id, or null. */
  public abstract Configurable find(String id);

  public abstract ActionCallback select(Configurable configurable);
}
