// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.io;

import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil {
  /** Resolves "." and ".." in a path written with {@code separatorChar}; "/" separated in the result. */
  public static String toCanonicalPath(String path, char separatorChar) {
    if (path == null) return null;
    String normalized = path.replace(separatorChar, '/');
    boolean absolute = normalized.startsWith("/");
    Deque<String> parts = new ArrayDeque<>();
    for (String part : normalized.split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
      else if (!part.equals("..") || !absolute) parts.addLast(part);
    }
    return (absolute ? "/" : "") + String.join("/", parts);
  }

  /** Whether {@code ancestor} is {@code file}'s path (unless strict) or a parent directory of it. */
  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    String a = toCanonicalPath(ancestor, '/');
    String f = toCanonicalPath(file, '/');
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }

  public static boolean filesEqual(java.io.File file1, java.io.File file2) {
    if (file1 == null || file2 == null) return file1 == file2;
    return file1.toPath().toAbsolutePath().normalize().equals(file2.toPath().toAbsolutePath().normalize());
  }

  /** The path of {@code file} relative to {@code base}, "/" separated; null when there is none (another root). */
  public static String getRelativePath(java.io.File base, java.io.File file) {
    java.nio.file.Path basePath = base.toPath().toAbsolutePath().normalize();
    java.nio.file.Path filePath = file.toPath().toAbsolutePath().normalize();
    if (!java.util.Objects.equals(basePath.getRoot(), filePath.getRoot())) return null;
    return toSystemIndependentName(basePath.relativize(filePath).toString());
  }
}
