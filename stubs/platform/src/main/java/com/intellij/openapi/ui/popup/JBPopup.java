// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;

import java.awt.Dimension;
import javax.swing.JComponent;

public interface JBPopup extends Disposable {
  JComponent getContent();

  void setSize(Dimension size);

  /** The stand-in host has no screen to show a popup on. */
  default void show(com.intellij.ui.awt.RelativePoint point) {
  }

  default void showInFocusCenter() {
  }

  boolean isDisposed();

  /** The title shown in the popup's caption; popups without a caption ignore it. */
  default void setCaption(String title) {
  }

  default void showInBestPositionFor(com.intellij.openapi.actionSystem.DataContext dataContext) {
  }

  /** Closes the popup without a choice. */
  default void cancel() {
    dispose();
  }

  /** Shows the popup under the component; the stand-in host only records it. */
  default void showUnderneathOf(java.awt.Component component) {
  }

  default void showInBestPositionFor(com.intellij.openapi.editor.Editor editor) {
  }
}
