// Stand-in of the host's API, written from this project's callers.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icon holder of the host's PHP support. */
public final class PhpIcons {
  public static final Icon PhpProject = load("icons/PhpProject.svg");
  public static final Icon PhpIcon = load("icons/php-icon.svg");
  public static final Icon PhpRuntime = load("icons/phpRuntime.svg");

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpIcons.class.getClassLoader(), 0L, 0);
  }
}
