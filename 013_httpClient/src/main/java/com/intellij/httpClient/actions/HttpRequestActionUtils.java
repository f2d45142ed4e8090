/*
 * Shows an action's failure message as a popup near where the user acted. It prefers the component
 * that the event's data context holds under the given key, and otherwise falls back to the editor.
 */
package com.intellij.httpClient.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class HttpRequestActionUtils {
  private HttpRequestActionUtils() {
  }

  /** Shows the failure under the component the event carries under {@code anchorKey}, else at the editor. */
  public static void notifyAboutFail(@NotNull AnActionEvent e, @Nls @NotNull String message,
                                     @NotNull DataKey<? extends JComponent> anchorKey) {
    // The popup is created before its place is known; when the context holds neither the anchor
    // nor an editor, it is never shown.
    JBPopup popup = JBPopupFactory.getInstance().createMessage(message);
    JComponent anchor = e.getData(anchorKey);
    if (anchor != null) {
      popup.showUnderneathOf(anchor);
    }
    else {
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      if (editor != null) popup.showInBestPositionFor(editor);
    }
  }
}
