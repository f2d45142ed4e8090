/*
 * Loads the plugin's two icons once, when the class is first used, through the platform's
 * IconManager and this class's own class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/**
 * Icons of the WordPress support.
 */
public final class WordPressIcons {
  public static final Icon WordPressLogo = load("icons/wordpress.svg");
  public static final Icon ImplementingHook = load("icons/implementingHook.svg");

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, WordPressIcons.class.getClassLoader(), 0L, 2);
  }
}
