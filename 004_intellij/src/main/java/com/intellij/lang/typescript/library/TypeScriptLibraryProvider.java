// Stand-in of the host's API, written from this project's callers. It lives in this part because its ids come as
// Trove sets, which this part depends on.
package com.intellij.lang.typescript.library;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import gnu.trove.TIntHashSet;

/**
 * The TypeScript libraries of a project (the lib.*.d.ts files bundled with the IDE, and custom ones), by file id. The
 * stand-in host bundles no TypeScript and the stand-in project has no libraries, so each set is empty.
 */
@Service(Service.Level.PROJECT)
public final class TypeScriptLibraryProvider {
  /**
   * Returns the one instance the project holds.
   */
  public static TypeScriptLibraryProvider getService(Project project) {
    return project.getService(TypeScriptLibraryProvider.class);
  }

  /** The ids of the bundled library files, or of the custom ones. */
  public TIntHashSet getLibrariesIds(boolean bundled) {
    // A new empty set on each call, so a caller may change it without any effect on other callers.
    return new TIntHashSet();
  }

  /** The ids of the library files every file of the project sees. */
  public TIntHashSet getEffectiveLibrariesIds() {
    // Also a new empty set on each call.
    return new TIntHashSet();
  }
}
