// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** An action shown as a toggle; its presentation carries the selected state. */
public interface Toggleable {
  String SELECTED_PROPERTY = "selected";

  static boolean isSelected(Presentation presentation) {
    return Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_PROPERTY));
  }

  static void setSelected(Presentation presentation, boolean selected) {
    presentation.putClientProperty(SELECTED_PROPERTY, selected);
  }
}
