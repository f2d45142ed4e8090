// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

/** Told when a popup is shown or closed. */
public interface JBPopupListener {
  default void beforeShown(JBPopup popup) {
  }

  default void onClosed(JBPopup popup) {
  }

  /** Told when the popup closed, with whether it closed by a choice. */
  default void onClosed(LightweightWindowEvent event) {
  }
}
