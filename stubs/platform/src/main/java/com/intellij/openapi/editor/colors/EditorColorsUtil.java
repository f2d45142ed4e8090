// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

public final class EditorColorsUtil {
  private EditorColorsUtil() {
  }

  /** The scheme of the current look: the stand-in host has one. */
  public static EditorColorsScheme getGlobalOrDefaultColorScheme() {
    return EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
  }
}
