// Stand-in of the host's API, written from this project's callers.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icon holder of the host's JavaScript plug-in. */
public final class JavaScriptLanguageIcons {
  public static final class FileTypes {
    public static final Icon Stylelint = load("icons/fileTypes/stylelint.svg");
  }

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, JavaScriptLanguageIcons.class.getClassLoader(), 0L, 0);
  }
}
