// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A popup with a title or a component; it remembers the component or editor it was last shown at. A popup choosing an
 * item of a list keeps the list and the callback: {@link #closeOk} makes the choice of the list's selection, as a user's
 * Enter does.
 */
public class ListPopup implements JBPopup {
  private final JComponent myContent;
  private final String myTitle;
  private final JList<?> myList;
  private final Runnable myChosenCallback;
  private Object myShownAt;
  private boolean myDisposed;
  private boolean myClosedOk;
  private final java.util.List<JBPopupListener> myListeners = new java.util.ArrayList<>();

  public ListPopup(String title) {
    this(title, new JLabel(title), null, null);
  }

  /** A popup showing the given component, such as a list to choose from. */
  public ListPopup(JComponent content) {
    this(null, content, content instanceof JList<?> list ? list : null, null);
  }

  /** A popup choosing an item of the list; the callback reads the list's selection. */
  public ListPopup(String title, JComponent content, JList<?> list, Runnable chosenCallback) {
    myTitle = title;
    myContent = content;
    myList = list;
    myChosenCallback = chosenCallback;
  }

  @Override
  public JComponent getContent() {
    return myContent;
  }

  public String getTitle() {
    return myTitle;
  }

  /** The list the popup chooses from, null for a popup without one. */
  public JList<?> getList() {
    return myList;
  }

  /** Closes the popup with the choice of the list's selection, running the chosen-item callback. */
  public void closeOk(InputEvent e) {
    if (myDisposed) return;
    myClosedOk = true;
    dispose();
    if (myChosenCallback != null) myChosenCallback.run();
  }

  @Override
  public void setSize(Dimension size) {
    myContent.setSize(size);
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    for (JBPopupListener listener : myListeners) {
      listener.onClosed(this);
      listener.onClosed(new LightweightWindowEvent(this, myClosedOk));
    }
  }

  /** Told when the popup closes. */
  public void addListener(JBPopupListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void showUnderneathOf(Component component) {
    shown(component);
  }

  @Override
  public void showInBestPositionFor(Editor editor) {
    shown(editor);
  }

  @Override
  public void showInBestPositionFor(DataContext dataContext) {
    shown(dataContext);
  }

  @Override
  public void show(RelativePoint point) {
    shown(point);
  }

  @Override
  public void showInFocusCenter() {
    shown(this);
  }

  /**
   * This stub draws nothing: each show method only records where it was shown and tells the
   * factory, unlike the platform, which opens a popup window there.
   */
  private void shown(Object at) {
    myShownAt = at;
    JBPopupFactory.getInstance().popupShown(this);
  }

  /** The component or editor the popup was shown at, null while not shown. */
  public Object getShownAt() {
    return myShownAt;
  }
}
