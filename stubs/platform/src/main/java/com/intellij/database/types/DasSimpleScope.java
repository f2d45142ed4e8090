// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.types;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/** A scope holding the elements it is given, in order. */
public class DasSimpleScope<T> implements DasScope<T> {
  private final List<T> myElements = new ArrayList<>();

  public DasSimpleScope(@NotNull Iterable<? extends T> elements) {
    for (T element : elements) myElements.add(element);
  }

  @Override
  public @NotNull List<T> getAllElements() {
    return List.copyOf(myElements);
  }
}
