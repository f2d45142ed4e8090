// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A component that draws an icon followed by text fragments, each with its own attributes. */
public class SimpleColoredComponent extends JComponent {
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private Icon myIcon;
  private Insets myIpad = new Insets(1, 2, 1, 2);
  private boolean myIconOpaque;

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
    repaint();
  }

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    repaint();
  }

  /** The text of all fragments. */
  @Override
  public String toString() {
    return String.join("", myFragments);
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
    repaint();
  }

  public void setIconOpaque(boolean iconOpaque) {
    myIconOpaque = iconOpaque;
  }

  public void setIpad(Insets ipad) {
    myIpad = ipad;
  }

  @Override
  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int width = myIpad.left + myIpad.right + (myIcon != null ? myIcon.getIconWidth() + 2 : 0) + fm.stringWidth(toString());
    int height = myIpad.top + myIpad.bottom + Math.max(fm.getHeight(), myIcon != null ? myIcon.getIconHeight() : 0);
    Insets border = getInsets();
    return new Dimension(width + border.left + border.right, height + border.top + border.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    Insets border = getInsets();
    int x = border.left + myIpad.left;
    if (myIcon != null) {
      myIcon.paintIcon(this, g, x, (getHeight() - myIcon.getIconHeight()) / 2);
      x += myIcon.getIconWidth() + 2;
    }
    FontMetrics fm = g.getFontMetrics(getFont());
    int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
    for (int i = 0; i < myFragments.size(); i++) {
      // Only the foreground colour of each fragment's attributes is used, and every fragment is
      // drawn in the component's single font; the platform's component also applies the
      // attributes' style, such as bold or italic.
      java.awt.Color fg = myAttributes.get(i).getFgColor();
      g.setColor(fg != null ? fg : getForeground());
      g.drawString(myFragments.get(i), x, y);
      x += fm.stringWidth(myFragments.get(i));
    }
  }
}
