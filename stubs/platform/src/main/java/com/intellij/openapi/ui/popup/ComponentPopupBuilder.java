// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.popup.AbstractPopup;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/** Builds a popup showing a component; the stand-in host shows none, it keeps what is set. */
public class ComponentPopupBuilder {
  private final JComponent myContent;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private final List<Object> myUserData = new ArrayList<>();
  private String myTitle;

  public ComponentPopupBuilder(JComponent content) {
    myContent = content;
  }

  public ComponentPopupBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  public ComponentPopupBuilder setTitleIcon(ActiveIcon icon) {
    return this;
  }

  public ComponentPopupBuilder setResizable(boolean resizable) {
    return this;
  }

  public ComponentPopupBuilder setFocusable(boolean focusable) {
    return this;
  }

  public ComponentPopupBuilder setMovable(boolean movable) {
    return this;
  }

  public ComponentPopupBuilder setMayBeParent(boolean mayBeParent) {
    return this;
  }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
    return this;
  }

  public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
    return this;
  }

  public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
    return this;
  }

  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  public ComponentPopupBuilder addUserData(Object object) {
    myUserData.add(object);
    return this;
  }

  /**
   * Unlike the platform builder, this stub's popup gets only the title: the content, listeners and
   * user data are dropped, and the other setters do nothing.
   */
  public JBPopup createPopup() {
    return new AbstractPopup(myTitle);
  }
}
