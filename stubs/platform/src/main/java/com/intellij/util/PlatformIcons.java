// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon CLASS_ICON = IconManager.getInstance().getIcon("nodes/class.svg", PlatformIcons.class);
}
