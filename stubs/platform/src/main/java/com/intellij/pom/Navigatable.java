// Stand-in of the host's API, written from this project's callers.
package com.intellij.pom;

/** Something the editor can open or show. */
public interface Navigatable {
  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }

  default boolean canNavigateToSource() {
    return canNavigate();
  }
}
