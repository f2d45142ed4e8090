// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which extensions of the PHP runtime the project uses: each by name, on or off. */
@Service(Service.Level.PROJECT)
public final class PhpRuntimeConfiguration {
  private final Map<String, Boolean> myExtensions = new LinkedHashMap<>();

  public static PhpRuntimeConfiguration getInstance(Project project) {
    return project.getService(PhpRuntimeConfiguration.class);
  }

  /** The extensions switched on or off; one not named counts as on. */
  public Map<String, Boolean> getExtensions() {
    return myExtensions;
  }
}
