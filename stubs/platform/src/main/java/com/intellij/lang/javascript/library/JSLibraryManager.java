// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JavaScript libraries of a project and their folder mappings. The stand-in keeps the libraries added to it; the
 * host's library providers, which add those of node_modules folders, are not here.
 */
@Service(Service.Level.PROJECT)
public final class JSLibraryManager {
  private static final Logger LOG = Logger.getInstance(JSLibraryManager.class);

  private final Map<String, List<VirtualFile>> myLibraries = new ConcurrentHashMap<>();
  private final JSLibraryMappings myMappings = new JSLibraryMappings();

  public static JSLibraryManager getInstance(Project project) {
    return project.getService(JSLibraryManager.class);
  }

  public JSLibraryMappings getLibraryMappings() {
    return myMappings;
  }

  /** The roots of the library of that name, or null. */
  public List<VirtualFile> getLibraryByName(String name) {
    return myLibraries.get(name);
  }

  /** Adds a library, as the user's library settings do. */
  public void addLibrary(String name, List<VirtualFile> roots) {
    myLibraries.put(name, List.copyOf(roots));
  }

  public void commitChanges(boolean runUpdates) {
    commitChanges(runUpdates, null);
  }

  /** Applies the changed libraries and mappings; the stand-in applies them at once and logs why a commit was made. */
  public void commitChanges(boolean runUpdates, String reason) {
    if (reason != null) LOG.info("Libraries committed: " + reason);
  }

  /** Asks for a commit later; the stand-in commits at once. */
  public void scheduleCommitChanges() {
    commitChanges(true);
  }
}
