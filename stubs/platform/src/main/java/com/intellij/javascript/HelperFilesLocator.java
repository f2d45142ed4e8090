// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript;

import java.io.File;

/**
 * Finds the helper scripts that the JavaScript plug-in ships (reporters, preloaded fixes) in its helpers folder. The
 * stand-in's folder is named by the system property {@code javascript.helpers.dir} (default: "js-helpers" in the
 * working folder); the scripts themselves belong to the host and are not shipped here.
 */
public final class HelperFilesLocator {
  private HelperFilesLocator() {
  }

  public static String resolvePathForExecution(String relativePath) {
    File dir = new File(System.getProperty("javascript.helpers.dir", "js-helpers"));
    return new File(dir.getAbsoluteFile(), relativePath).getPath();
  }
}
