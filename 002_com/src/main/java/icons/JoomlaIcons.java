/*
 * Holds the plugin's Joomla icon, loaded once when the class initializes, as a rasterized SVG
 * through IconManager with this class's loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JoomlaIcons {
  private static @NotNull Icon load(@NotNull final String path, final long cacheKey, final int flags) {
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, JoomlaIcons.class.getClassLoader(), cacheKey, flags);
    return icon;
  }

  public static final @NotNull Icon Joomla = load("icons/Joomla.svg", -3801021646006727290L, 0);
}
