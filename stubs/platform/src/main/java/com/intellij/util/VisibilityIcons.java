// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import com.intellij.psi.PsiModifierList;
import com.intellij.psi.util.PsiUtil;
import com.intellij.ui.IconManager;
import com.intellij.ui.icons.RowIcon;

import javax.swing.Icon;

/** Puts the icon of an access level into the second place of a row icon. */
public final class VisibilityIcons {
  private VisibilityIcons() {
  }

  public static void setVisibilityIcon(PsiModifierList modifierList, RowIcon baseIcon) {
    if (modifierList != null) setVisibilityIcon(PsiUtil.getAccessLevel(modifierList), baseIcon);
  }

  public static void setVisibilityIcon(int accessLevel, RowIcon baseIcon) {
    String name = switch (accessLevel) {
      case PsiUtil.ACCESS_LEVEL_PUBLIC -> "public";
      case PsiUtil.ACCESS_LEVEL_PROTECTED -> "protected";
      case PsiUtil.ACCESS_LEVEL_PRIVATE -> "private";
      default -> "local";
    };
    Icon icon = IconManager.getInstance().getIcon("nodes/c_" + name + ".svg", VisibilityIcons.class);
    baseIcon.setIcon(icon, 1);
  }
}
