// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

/** What the host's model helpers share: the variants of a kind of object a user may create. */
public class ModelHelperCore {
  /** A variant of a kind of object offered when one is created, e.g. a user among the roles. */
  public static class ObjectKindVariant {
    private final Supplier<String> myName;

    public ObjectKindVariant(@NotNull Supplier<String> name) {
      myName = name;
    }

    public @NotNull String getName() {
      return myName.get();
    }

    @Override
    public String toString() {
      return getName();
    }
  }
}
