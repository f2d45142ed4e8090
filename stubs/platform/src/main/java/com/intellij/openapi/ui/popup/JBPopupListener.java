// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

/** Told when a popup is shown or closed. */
public interface JBPopupListener {
  default void beforeShown(JBPopup popup) {
  }

  default void onClosed(JBPopup popup) {
  }
}
