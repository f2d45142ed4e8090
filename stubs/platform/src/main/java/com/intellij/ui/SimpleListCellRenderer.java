// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.function.Function;

/** A list cell shown as a label whose text customize() sets. */
public abstract class SimpleListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  /** Shows each value as the text the function gives, and a null value as nullValue. */
  public static <T> SimpleListCellRenderer<T> create(String nullValue, Function<? super T, String> getText) {
    return new SimpleListCellRenderer<T>() {
      @Override
      public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        setText(value == null ? nullValue : getText.apply(value));
      }
    };
  }

  /** Sets the label up for a value. */
  @FunctionalInterface
  public interface Customizer<T> {
    void customize(com.intellij.ui.components.JBLabel label, T value, int index);
  }

  /** Shows each value as the customizer sets up a label. */
  public static <T> SimpleListCellRenderer<T> create(Customizer<? super T> customizer) {
    return new SimpleListCellRenderer<T>() {
      private final com.intellij.ui.components.JBLabel myLabel = new com.intellij.ui.components.JBLabel();

      @Override
      public void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
        customizer.customize(myLabel, value, index);
        // Only the text and icon reach the cell; the platform hands the cell label itself to the
        // customizer.
        setText(myLabel.getText());
        setIcon(myLabel.getIcon());
      }
    };
  }

  public abstract void customize(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus);

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    setOpaque(selected);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());
    customize(list, value, index, selected, hasFocus);
    return this;
  }
}
