// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.Library;

import java.util.Arrays;
import java.util.List;

public final class OrderEntryUtil {
  private OrderEntryUtil() {
  }

  /** The libraries that belong to the module itself. */
  public static List<Library> getModuleLibraries(ModuleRootManager model) {
    return Arrays.asList(model.getModuleLibraryTable().getLibraries());
  }
}
