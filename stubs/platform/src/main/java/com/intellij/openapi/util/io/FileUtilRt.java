// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  /** The name (or path) without the extension of its last part. */
  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return dot > separator ? name.substring(0, dot) : name;
  }
}
