// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript;

import com.intellij.openapi.util.io.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds the helper scripts that the JavaScript plug-in ships (reporters, preloaded fixes). The stand-in's scripts are
 * the resources under {@code js-helpers/} of its class path, copied into a temporary folder when first asked for, so
 * that Node.js can run them; a script the stand-in does not ship has its path in that folder all the same.
 */
public final class HelperFilesLocator {
  private static Path ourDir;

  private HelperFilesLocator() {
  }

  public static synchronized String resolvePathForExecution(String relativePath) {
    try {
      if (ourDir == null) ourDir = FileUtil.createTempDirectory("js-helpers", null, true).toPath();
      Path file = ourDir.resolve(relativePath);
      try (InputStream script = HelperFilesLocator.class.getResourceAsStream("/js-helpers/" + relativePath)) {
        if (script != null && !Files.exists(file)) {
          Files.createDirectories(file.getParent());
          Files.copy(script, file);
        }
      }
      return file.toString();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
