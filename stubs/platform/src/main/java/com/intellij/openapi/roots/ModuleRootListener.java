// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

/** Hears of changes of a project's roots. */
public interface ModuleRootListener {
  default void beforeRootsChange(ModuleRootEvent event) {
  }

  default void rootsChanged(ModuleRootEvent event) {
  }
}
