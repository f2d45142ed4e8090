// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import javax.swing.JComponent;

/** How a content manager lays out its contents. */
public interface ContentUI {
  JComponent getComponent();
}
