// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.io;

import java.util.ArrayDeque;
import java.util.Deque;

public class FileUtil {
  /** Creates a new empty directory in the temporary folder. */
  public static java.io.File createTempDirectory(String prefix, String suffix, boolean deleteOnExit) throws java.io.IOException {
    java.io.File dir = java.nio.file.Files.createTempDirectory(prefix).toFile();
    if (suffix != null && !suffix.isEmpty()) {
      java.io.File renamed = new java.io.File(dir.getPath() + suffix);
      if (dir.renameTo(renamed)) dir = renamed;
    }
    if (deleteOnExit) dir.deleteOnExit();
    return dir;
  }

  /** Copies the directory with all it holds to {@code toDir}, which is created when missing. */
  public static void copyDir(java.io.File fromDir, java.io.File toDir) throws java.io.IOException {
    java.nio.file.Path from = fromDir.toPath();
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(from)) {
      for (java.nio.file.Path path : (Iterable<java.nio.file.Path>)paths::iterator) {
        java.nio.file.Path target = toDir.toPath().resolve(from.relativize(path).toString());
        if (java.nio.file.Files.isDirectory(path)) java.nio.file.Files.createDirectories(target);
        else java.nio.file.Files.copy(path, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Deletes the file or the directory with all it holds; true when nothing is left. */
  public static boolean delete(java.io.File file) {
    java.io.File[] children = file.isDirectory() && !java.nio.file.Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
    if (children != null) {
      for (java.io.File child : children) delete(child);
    }
    return file.delete() || !file.exists();
  }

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

  public static java.io.File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws java.io.IOException {
    java.io.File file = java.io.File.createTempFile(prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static boolean isAbsolute(String path) {
    return new java.io.File(path).isAbsolute();
  }

  /** Copies the file's bytes over the target, making the target's folder first. */
  public static void copy(java.io.File from, java.io.File to) throws java.io.IOException {
    java.io.File parent = to.getAbsoluteFile().getParentFile();
    if (parent != null) java.nio.file.Files.createDirectories(parent.toPath());
    java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  /** The path of the file relative to the base folder, with the separator given; null when the file is not under it. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Paths.get(basePath).normalize();
    java.nio.file.Path file = java.nio.file.Paths.get(filePath).normalize();
    if (!file.startsWith(base)) return null;
    return base.relativize(file).toString().replace(java.io.File.separatorChar, separator);
  }

  /** The name without its last extension: {@code a.b.c} is {@code a.b}. */
  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}
