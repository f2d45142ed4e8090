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

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(java.util.List<? extends T> items) {
    return new PopupChooserBuilder<>(new javax.swing.JList<T>(new java.util.Vector<T>(items)));
  }

  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferredFocusedComponent) {
    return new ComponentPopupBuilder(content);
  }

  /** Where a popup for the context goes: the middle of its component, or of nothing in the stand-in host. */
  public com.intellij.ui.awt.RelativePoint guessBestPopupLocation(DataContext dataContext) {
    Object component = dataContext.getData("contextComponent");
    java.awt.Component c = component instanceof java.awt.Component ? (java.awt.Component)component : new javax.swing.JPanel();
    return new com.intellij.ui.awt.RelativePoint(c, new java.awt.Point(c.getWidth() / 2, c.getHeight() / 2));
  }

  public JBPopup createMessage(String text) {
    return new ListPopup(text);
  }
}
