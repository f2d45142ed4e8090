// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment {
    LEFT, RIGHT, CENTER
  }

  public abstract Icon getIcon();

  public String getTooltipText() {
    return null;
  }

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }

  /** What a click on the icon runs; null for none. */
  public com.intellij.openapi.actionSystem.AnAction getClickAction() {
    return null;
  }

  public boolean isNavigateAction() {
    return false;
  }

  /** The menu the icon offers; null for none. */
  public com.intellij.openapi.actionSystem.ActionGroup getPopupMenuActions() {
    return null;
  }
}
