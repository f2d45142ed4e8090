// Stand-in of the host's API, written from this project's callers.
package com.intellij.pom;

/** A navigatable that names the action of navigating to it. */
public interface NavigatableWithText extends Navigatable {
  String getNavigateActionText(boolean focusEditor);
}
