// Stand-in of the host's API, written from this project's callers.
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icon holder of the host's database plug-in. */
public final class DatabaseIcons {
  public static final Icon Udf_script = load("icons/udfScript.svg");
  public static final Icon Adapter_script = load("icons/adapterScript.svg");
  public static final Icon Scripting_script = load("icons/scriptingScript.svg");

  private DatabaseIcons() {
  }

  /** The icon of objects of the kind, named after it. */
  public static Icon forKind(String kind) {
    return load("icons/objectKinds/" + kind.replace(' ', '_') + ".svg");
  }

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, DatabaseIcons.class.getClassLoader(), 0L, 0);
  }
}
