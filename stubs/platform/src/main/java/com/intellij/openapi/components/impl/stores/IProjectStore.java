// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components.impl.stores;

import java.nio.file.Path;

/** Where a project keeps its settings. */
public interface IProjectStore {
  /** The project file (.ipr) or, for a directory-based project, the misc.xml in its .idea directory. */
  Path getProjectFilePath();

  boolean isDirectoryBased();
}
