package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/**
 * Icons of the Tailwind CSS support.
 */
public final class TailwindcssIcons {
  /**
   * Shown on completion items that have no colour swatch.
   */
  public static final Icon Tailwind_16 = IconManager.getInstance().getIcon("/icons/tailwind.svg", TailwindcssIcons.class);

  private TailwindcssIcons() {
  }
}
