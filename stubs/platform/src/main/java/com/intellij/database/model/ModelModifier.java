// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** A change an introspector makes to a model, starting at an element of it. */
@FunctionalInterface
public interface ModelModifier<E> {
  void perform(@NotNull E element);
}
