// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

/** Tells a popup's listeners that it closed, and whether by a choice. */
public class LightweightWindowEvent {
  private final JBPopup myPopup;
  private final boolean myOk;

  public LightweightWindowEvent(JBPopup popup, boolean ok) {
    myPopup = popup;
    myOk = ok;
  }

  public JBPopup asPopup() {
    return myPopup;
  }

  public boolean isOk() {
    return myOk;
  }
}
