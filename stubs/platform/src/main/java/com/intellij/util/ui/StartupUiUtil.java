// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

import javax.swing.UIManager;

public final class StartupUiUtil {
  private StartupUiUtil() {
  }

  /** Whether the dark look and feel is on. */
  public static boolean isUnderDarcula() {
    return UIManager.getLookAndFeel().getName().contains("Darcula");
  }
}
