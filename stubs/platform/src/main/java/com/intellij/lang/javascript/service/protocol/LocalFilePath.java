// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service.protocol;

import java.util.Objects;

/** A path of a local file as a language service reads it. */
public final class LocalFilePath {
  private final String myPath;

  private LocalFilePath(String path) {
    myPath = path;
  }

  /** The path of the text; null for null. */
  public static LocalFilePath create(String path) {
    return path == null ? null : new LocalFilePath(path);
  }

  public String getPath() {
    return myPath;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalFilePath && myPath.equals(((LocalFilePath)o).myPath);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myPath);
  }

  @Override
  public String toString() {
    return myPath;
  }
}
