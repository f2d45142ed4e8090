// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

/** The colours editors are drawn with; the stand-in scheme is the light default. */
public interface EditorColorsScheme {
  /** The attributes of the key: the key's defaults in the stand-in scheme. */
  default com.intellij.openapi.editor.markup.TextAttributes getAttributes(TextAttributesKey key) {
    return key == null ? null : key.getDefaultAttributes();
  }

  default Color getDefaultBackground() {
    return Color.WHITE;
  }

  default Color getDefaultForeground() {
    return Color.BLACK;
  }
}
