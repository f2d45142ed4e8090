// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;

/**
 * Creates popups; the stand-in host has no screen: its popups record where they were shown, and the factory keeps those
 * shown and not yet closed, so that a choice can be made in them as a user would.
 */
public class JBPopupFactory {
  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  private final java.util.List<JBPopup> myShownPopups = new java.util.concurrent.CopyOnWriteArrayList<>();

  void popupShown(JBPopup popup) {
    myShownPopups.remove(popup);
    myShownPopups.add(popup);
  }

  /** The popups shown and not closed, the last shown last. */
  public java.util.List<JBPopup> getShownPopups() {
    myShownPopups.removeIf(JBPopup::isDisposed);
    return java.util.List.copyOf(myShownPopups);
  }

  public static JBPopupFactory getInstance() {
    return ApplicationManager.getApplication().getService(JBPopupFactory.class);
  }

  /** A popup listing the group's actions (separators left out); choosing one performs it in the data context. */
  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                          ActionSelectionAid selectionAidMethod, boolean showDisabledActions, String actionPlace) {
    // Unlike IntelliJ, the selection aid and the disabled-actions flag are ignored: every action
    // is listed, and a disabled one that is chosen is not performed.
    java.util.List<AnAction> actions = new java.util.ArrayList<>();
    for (AnAction action : actionGroup.getChildren(null)) if (!(action instanceof Separator)) actions.add(action);
    javax.swing.JList<AnAction> list = new javax.swing.JList<>(new java.util.Vector<>(actions));
    return new ListPopup(title, list, list, () -> {
      AnAction action = list.getSelectedValue();
      if (action == null) return;
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, actionPlace, dataContext);
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    });
  }

  public <T> PopupChooserBuilder<T> createListPopupBuilder(javax.swing.JList<T> list) {
    return new PopupChooserBuilder<>(list);
  }

  public <T> PopupChooserBuilder<T> createPopupChooserBuilder(java.util.List<? extends T> items) {
    return new PopupChooserBuilder<>(new javax.swing.JList<T>(new java.util.Vector<T>(items)));
  }

  public ComponentPopupBuilder createComponentPopupBuilder(javax.swing.JComponent content, javax.swing.JComponent preferredFocusedComponent) {
    // The focus component is ignored.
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
