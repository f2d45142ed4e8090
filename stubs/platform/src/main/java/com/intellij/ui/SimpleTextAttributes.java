// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import java.awt.Color;

/** How a text fragment is drawn: style and colour. */
public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_UNDERLINE = 1 << 3;
  public static final int STYLE_BOLD = java.awt.Font.BOLD;
  public static final int STYLE_ITALIC = java.awt.Font.ITALIC;
  public static final int STYLE_STRIKEOUT = 1 << 2;
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  /**
   * Plain blue here; the platform uses the theme's link colour.
   */
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, Color.BLUE);

  /** Marks an int that holds STYLE_ flags. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.SOURCE)
  @java.lang.annotation.Target({java.lang.annotation.ElementType.METHOD, java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.PARAMETER})
  public @interface StyleAttributeConstant {
  }

  /** The style and colour of editor text attributes. */
  public static SimpleTextAttributes fromTextAttributes(com.intellij.openapi.editor.markup.TextAttributes attributes) {
    return attributes == null ? REGULAR_ATTRIBUTES : new SimpleTextAttributes(attributes.getFontType(), attributes.getForegroundColor());
  }

  private final int myStyle;
  private final Color myFgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() {
    return myStyle;
  }

  public Color getFgColor() {
    return myFgColor;
  }
}
