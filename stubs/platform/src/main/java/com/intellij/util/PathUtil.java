// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

public final class PathUtil {
  private PathUtil() {
  }

  /** "name.extension", or "name" when the extension is empty. */
  public static String makeFileName(String name, String extension) {
    return extension == null || extension.isEmpty() ? name : name + "." + extension;
  }

  /** The last part of the path. */
  public static String getFileName(String path) {
    String p = toSystemIndependentName(path);
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p.substring(p.lastIndexOf('/') + 1);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path without its last part, "" when there is none. */
  public static String getParentPath(String path) {
    String p = toSystemIndependentName(path);
    int slash = p.lastIndexOf('/');
    return slash < 0 ? "" : p.substring(0, slash == 0 ? 1 : slash);
  }

  /** The jar (or class folder) the class was loaded from, or null. */
  public static String getJarPathForClass(Class<?> aClass) {
    java.security.CodeSource source = aClass.getProtectionDomain().getCodeSource();
    if (source == null || source.getLocation() == null) return null;
    try {
      return new java.io.File(source.getLocation().toURI()).getPath();
    }
    catch (java.net.URISyntaxException | IllegalArgumentException e) {
      return null;
    }
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', java.io.File.separatorChar);
  }
}
