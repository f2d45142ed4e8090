// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** Takes the properties of an element one by one: a name and its value. */
@FunctionalInterface
public interface NameValueConsumer<T> {
  void accept(@NotNull String name, @NotNull T value);
}
