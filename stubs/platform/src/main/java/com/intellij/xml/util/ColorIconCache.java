// Stand-in of the host's API, written from this project's callers.
package com.intellij.xml.util;

import com.intellij.util.ui.ColorIcon;

import javax.swing.Icon;
import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Colour swatch icons, made once per colour and size. */
public final class ColorIconCache {
  private static final ColorIconCache INSTANCE = new ColorIconCache();
  private final Map<List<Object>, Icon> myIcons = new ConcurrentHashMap<>();

  public static ColorIconCache getIconCache() {
    return INSTANCE;
  }

  public Icon getIcon(Color color, int size) {
    return myIcons.computeIfAbsent(List.of(color, size), key -> new ColorIcon(size, color));
  }
}
