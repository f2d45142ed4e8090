// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.run.remote;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;

/** The support of remote PHP interpreters, a separate host plug-in; none is installed in the stand-in host. */
public abstract class PhpRemoteInterpreterManager {
  public static PhpRemoteInterpreterManager getInstance() {
    return null;
  }

  /** The mappings between local paths and the paths on the interpreter's machine. */
  public abstract PathMappingSettings createPathMappings(Project project, PhpSdkAdditionalData data);
}
