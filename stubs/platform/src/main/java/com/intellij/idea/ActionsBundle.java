// Stand-in of the host's API, written from this project's callers.
package com.intellij.idea;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Texts of the host's actions, from messages/ActionsBundle.properties. */
public final class ActionsBundle {
  private ActionsBundle() {
  }

  public static String message(String key) {
    return ResourceBundle.getBundle("messages.ActionsBundle").getString(key);
  }

  /** The text of the action with the given id; the id itself when the bundle has none. */
  public static String actionText(String actionId) {
    try {
      return message("action." + actionId + ".text");
    }
    catch (MissingResourceException e) {
      return actionId;
    }
  }
}
