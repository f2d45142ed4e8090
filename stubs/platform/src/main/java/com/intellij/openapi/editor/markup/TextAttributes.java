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
}
