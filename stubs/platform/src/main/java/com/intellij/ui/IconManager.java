// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** Hands out icons; the art is not shipped here, so each icon is a blank 16x16 placeholder that knows its path. */
public class IconManager {
  private static final IconManager ourInstance = new IconManager();

  public static @NotNull IconManager getInstance() {
    return ourInstance;
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, long cacheKey, int flags) {
    return new PlaceholderIcon(path);
  }

  /** The base icon in the first layer of a row icon whose second place takes the visibility icon. */
  public @NotNull com.intellij.ui.icons.RowIcon createLayeredIcon(@NotNull Object element, @NotNull Icon baseIcon, int flags) {
    // Ignores element and flags, which the platform uses for overlays.
    com.intellij.ui.icons.RowIcon icon = new com.intellij.ui.icons.RowIcon(2);
    icon.setIcon(baseIcon, 0);
    return icon;
  }

  public @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
    return new PlaceholderIcon(path);
  }

  public static final class PlaceholderIcon implements Icon {
    private final String myPath;

    public PlaceholderIcon(@NotNull String path) {
      myPath = path;
    }

    public @NotNull String getPath() {
      return myPath;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return myPath;
    }
  }

  /** An icon computed for the element when it is shown; the stand-in's icons are blank, so computed at once. */
  public <T> @NotNull Icon createDeferredIcon(Icon base, T element, java.util.function.Function<? super T, ? extends Icon> evaluator) {
    Icon icon = evaluator.apply(element);
    return icon != null ? icon : base;
  }
}
