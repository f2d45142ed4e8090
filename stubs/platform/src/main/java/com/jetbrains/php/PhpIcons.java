// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icons of PHP code elements. */
public final class PhpIcons {
  public static final Icon FUNCTION = load("icons/function.svg");

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpIcons.class.getClassLoader(), 0L, 0);
  }
}
