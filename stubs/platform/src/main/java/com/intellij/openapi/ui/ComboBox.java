// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;
import java.awt.Dimension;

/** A combo box at least minLength characters wide. */
public class ComboBox<E> extends JComboBox<E> {
  private int myMinLength;

  public ComboBox() {
  }

  public ComboBox(E[] items) {
    super(items);
  }

  public void setMinLength(int minLength) {
    myMinLength = minLength;
  }

  @SuppressWarnings("unchecked")
  public E getItem() {
    return (E)getSelectedItem();
  }

  public void setItem(E item) {
    setSelectedItem(item);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    if (myMinLength > 0) size.width = Math.max(size.width, getFontMetrics(getFont()).charWidth('m') * myMinLength);
    return size;
  }
}
