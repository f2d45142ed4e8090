// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  boolean isDefault();

  boolean isOpen();

  boolean isInitialized();
}
