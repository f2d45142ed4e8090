// Stand-in of the host's API, written from this project's callers.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A new-project template that sets up the project the wizard has just created in its base folder. */
public interface DirectoryProjectGenerator<T> {
  void generateProject(Project project, VirtualFile baseDir, T settings, Module module);
}
