// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import java.io.File;

public final class PathEnvironmentVariableUtil {
  private PathEnvironmentVariableUtil() {
  }

  /** The first executable file of that name in the folders of PATH, or null. */
  public static File findInPath(String fileName) {
    String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      if (dir.isEmpty()) continue;
      File file = new File(dir, fileName);
      if (file.isFile() && file.canExecute()) return file;
    }
    return null;
  }
}
