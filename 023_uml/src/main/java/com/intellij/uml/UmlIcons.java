package com.intellij.uml;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icons of the diagram actions and node items (blank placeholders where the art is missing). */
public final class UmlIcons {
  /**
   * Loaded once, when the class is initialized, from resources relative to UmlIcons.
   */
  public static final Icon AddNote = load("icons/addNote.svg");
  public static final Icon Dependencies = load("icons/dependencies.svg");
  public static final Icon Constructor = load("icons/constructor.svg");
  public static final Icon Innerclass = load("icons/innerclass.svg");

  private UmlIcons() {
  }

  private static Icon load(String path) {
    return IconManager.getInstance().getIcon(path, UmlIcons.class);
  }
}
