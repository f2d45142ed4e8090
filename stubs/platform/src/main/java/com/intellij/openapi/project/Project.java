// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  /** The project's base folder; null when it has none on disk. */
  default com.intellij.openapi.vfs.VirtualFile getBaseDir() {
    String basePath = getBasePath();
    return basePath == null ? null : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(basePath);
  }

  boolean isDefault();

  /** Tells projects of the same name apart by where they are stored. */
  default String getLocationHash() {
    return getName() + Integer.toHexString(String.valueOf(getBasePath()).hashCode());
  }

  boolean isOpen();

  boolean isInitialized();
}
