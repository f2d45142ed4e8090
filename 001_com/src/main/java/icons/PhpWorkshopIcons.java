/*
 * Holds the workshop project icon, built once when the class initializes by loading an SVG
 * resource through the IDE icon manager with this class's class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PhpWorkshopIcons {
  @NotNull
  public static final Icon PhpStromWorkshopProject = load("icons/phpStromWorkshopProject.svg", -5810038995125602773L, 0);

  @NotNull
  private static Icon load(@NotNull String path, long cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpWorkshopIcons.class.getClassLoader(), cacheKey, flags);
  }
}
