// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.ui;

/** The hint a component shows while it is empty. */
public class StatusText {
  private String myText = "";

  public String getText() {
    return myText;
  }

  public StatusText setText(String text) {
    myText = text;
    return this;
  }

  private final java.util.List<java.awt.event.ActionListener> myListeners = new java.util.ArrayList<>();

  public StatusText clear() {
    myText = "";
    myListeners.clear();
    return this;
  }

  /** Adds a fragment; the listener, when given, runs when the fragment is clicked. */
  public StatusText appendText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    myText += text;
    // Never run here; the platform's runs it on click.
    if (listener != null) myListeners.add(listener);
    return this;
  }
}
