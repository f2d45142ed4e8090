// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JList;
import javax.swing.KeyStroke;

/**
 * Builds a popup choosing an item of a list. With filtering enabled the list's model becomes a
 * {@link com.intellij.ui.speedSearch.FilteringListModel} over the items; keyboard actions are bound to the list.
 */
public class PopupChooserBuilder<T> {
  private final JList<T> myList;
  private final Map<KeyStroke, ActionListener> myKeyboardActions = new LinkedHashMap<>();
  private String myTitle;
  private Runnable myItemChosenCallback;
  private com.intellij.util.Function<Object, String> myNamer;
  private final java.util.List<JBPopupListener> myListeners = new java.util.ArrayList<>();

  public PopupChooserBuilder(JList<T> list) {
    myList = list;
  }

  public PopupChooserBuilder<T> setTitle(String title) {
    myTitle = title;
    return this;
  }

  /** Speed search over the items by the names the function gives. */
  public PopupChooserBuilder<T> setFilteringEnabled(com.intellij.util.Function<Object, String> namer) {
    myNamer = namer;
    return this;
  }

  /**
   * This setter and the three after it ignore their argument in this stub, while the platform
   * applies each option to the popup it builds.
   */
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) {
    return this;
  }

  public PopupChooserBuilder<T> setResizable(boolean resizable) {
    return this;
  }

  public PopupChooserBuilder<T> setMovable(boolean movable) {
    return this;
  }

  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) {
    return this;
  }

  /** What runs when the user chooses an item. */
  public PopupChooserBuilder<T> setItemChoosenCallback(Runnable callback) {
    myItemChosenCallback = callback;
    return this;
  }

  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    myKeyboardActions.put(keyStroke, actionListener);
    return this;
  }

  public PopupChooserBuilder<T> setRenderer(javax.swing.ListCellRenderer<? super T> renderer) {
    myList.setCellRenderer(renderer);
    return this;
  }

  /** What runs with the chosen item. */
  public PopupChooserBuilder<T> setItemChosenCallback(com.intellij.util.Consumer<? super T> callback) {
    myItemChosenCallback = () -> {
      T value = myList.getSelectedValue();
      if (value != null) callback.consume(value);
    };
    return this;
  }

  public Runnable getItemChosenCallback() {
    return myItemChosenCallback;
  }

  /** Told of each item selected in the list. */
  public PopupChooserBuilder<T> setItemSelectedCallback(com.intellij.util.Consumer<? super T> callback) {
    myList.addListSelectionListener(e -> callback.consume(myList.getSelectedValue()));
    return this;
  }

  /** Told when the popup closes. */
  public PopupChooserBuilder<T> addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  public JBPopup createPopup() {
    if (myNamer != null && !(myList.getModel() instanceof com.intellij.ui.speedSearch.FilteringListModel)) {
      myList.setModel(new com.intellij.ui.speedSearch.FilteringListModel<>(myList.getModel()));
    }
    myKeyboardActions.forEach((keyStroke, listener) -> myList.registerKeyboardAction(listener, keyStroke, javax.swing.JComponent.WHEN_FOCUSED));
    ListPopup popup = new ListPopup(myTitle, myList, myList, myItemChosenCallback);
    myListeners.forEach(popup::addListener);
    return popup;
  }
}
