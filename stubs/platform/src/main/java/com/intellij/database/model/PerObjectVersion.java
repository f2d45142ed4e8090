// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/** The versions of an introspection, one for each kind of object; a kind without one is at version 0. */
public class PerObjectVersion {
  private final Map<ObjectKind, Integer> myVersions = new HashMap<>();

  public int get(@NotNull ObjectKind kind) {
    return myVersions.getOrDefault(kind, 0);
  }

  /** Raises the version of the kind when the way it is read changes. */
  protected void set(@NotNull ObjectKind kind, int version) {
    myVersions.put(kind, version);
  }
}
