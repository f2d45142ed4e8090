// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

/** The fonts of the editor. */
public enum EditorFontType {
  PLAIN, BOLD, ITALIC, BOLD_ITALIC;

  /** The editor's plain font as set for the whole IDE. */
  public static Font getGlobalPlainFont() {
    // Fixed here; the platform reads the font from the user's settings.
    return new Font(Font.MONOSPACED, Font.PLAIN, 13);
  }
}
