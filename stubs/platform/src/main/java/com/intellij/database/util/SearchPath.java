// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The objects a session looks names up in; the first one is the current one. */
public final class SearchPath {
  private final List<ObjectPath> myElements;

  private SearchPath(@NotNull List<ObjectPath> elements) {
    myElements = List.copyOf(elements);
  }

  public static @NotNull SearchPath of(@NotNull ObjectPath path) {
    return new SearchPath(List.of(path));
  }

  public static @NotNull SearchPath of(@NotNull List<ObjectPath> paths) {
    return new SearchPath(paths);
  }

  public @NotNull List<ObjectPath> getElements() {
    return myElements;
  }

  public ObjectPath getCurrent() {
    return myElements.isEmpty() ? null : myElements.get(0);
  }

  public static @Nullable ObjectPath getCurrent(@Nullable SearchPath path) {
    return path == null ? null : path.getCurrent();
  }

  @Override
  public String toString() {
    return myElements.toString();
  }
}
