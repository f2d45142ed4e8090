// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

/** The editor's colour settings; the stand-in has one scheme with the default separator colour. */
public class EditorColorsManager {
  private static final EditorColorsManager ourInstance = new EditorColorsManager();

  public static EditorColorsManager getInstance() {
    return ourInstance;
  }

  public Color getMethodSeparatorColor() {
    return Color.GRAY;
  }

  public EditorColorsScheme getSchemeForCurrentUITheme() {
    return new EditorColorsScheme() {
    };
  }
}
