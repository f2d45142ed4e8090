// Stand-in of the host's API, written from this project's callers.
package com.intellij.navigation;

import javax.swing.Icon;

/** How an item is shown in lists: its text, where it is, and its icon. */
public interface ItemPresentation {
  String getPresentableText();

  default String getLocationString() {
    return null;
  }

  default Icon getIcon(boolean unused) {
    return null;
  }
}
