// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;

/** Creates popups; the stand-in host shows none, its popups record where they were shown. */
public class JBPopupFactory {
  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return ApplicationManager.getApplication().getService(JBPopupFactory.class);
  }

  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                          ActionSelectionAid selectionAidMethod, boolean showDisabledActions, String actionPlace) {
    return new ListPopup(title);
  }

  public <T> PopupChooserBuilder<T> createListPopupBuilder(javax.swing.JList<T> list) {
    return new PopupChooserBuilder<>(list);
  }

  public JBPopup createMessage(String text) {
    return new ListPopup(text);
  }
}
