// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** A popup with a title or a component; it remembers the component or editor it was last shown at. */
public class ListPopup implements JBPopup {
  private final JComponent myContent;
  private Object myShownAt;
  private boolean myDisposed;

  public ListPopup(String title) {
    this(new JLabel(title));
  }

  /** A popup showing the given component, such as a list to choose from. */
  public ListPopup(JComponent content) {
    myContent = content;
  }

  @Override
  public JComponent getContent() {
    return myContent;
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
    myDisposed = true;
  }

  @Override
  public void showUnderneathOf(Component component) {
    myShownAt = component;
  }

  @Override
  public void showInBestPositionFor(Editor editor) {
    myShownAt = editor;
  }

  /** The component or editor the popup was shown at, null while not shown. */
  public Object getShownAt() {
    return myShownAt;
  }
}
