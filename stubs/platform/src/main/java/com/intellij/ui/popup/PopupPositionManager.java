// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;

/** Moves a popup beside the list or editor it belongs to; the stand-in host has no screen to place it on. */
public final class PopupPositionManager {
  private PopupPositionManager() {
  }

  public static void positionPopupInBestPosition(JBPopup hint, Editor editor, DataContext dataContext) {
  }
}
