// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

import java.awt.Color;
import java.awt.Font;

/** Colours and font style of editor text. */
public class TextAttributes {
  private final Color myForeground;
  private final int myFontType;

  public TextAttributes(Color foreground, int fontType) {
    myForeground = foreground;
    myFontType = fontType;
  }

  public Color getForegroundColor() {
    return myForeground;
  }

  /** Font.PLAIN, Font.BOLD or Font.ITALIC. */
  public int getFontType() {
    return myFontType;
  }

  public static final TextAttributes PLAIN = new TextAttributes(null, Font.PLAIN);

  /** The attributes of the first, with those the second sets put over them. */
  public static TextAttributes merge(TextAttributes under, TextAttributes above) {
    if (under == null) return above;
    if (above == null) return under;
    return new TextAttributes(above.getForegroundColor() != null ? above.getForegroundColor() : under.getForegroundColor(),
                              above.getFontType() != java.awt.Font.PLAIN ? above.getFontType() : under.getFontType());
  }
}
