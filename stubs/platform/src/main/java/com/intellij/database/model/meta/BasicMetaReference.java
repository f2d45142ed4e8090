// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model.meta;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A reference from a kind of model element to another element, e.g. from an index to its tablespace. */
public final class BasicMetaReference<E, T> {
  private final String myName;
  private final Class<?> myTarget;
  private final Class<E> myOwner;

  private BasicMetaReference(@NotNull String name, @NotNull Class<?> target, @NotNull Class<E> owner) {
    myName = name;
    myTarget = target;
    myOwner = owner;
  }

  public static <E, T> @NotNull BasicMetaReference<E, T> create(@NotNull String name, @NotNull Class<? super T> target,
                                                               @NotNull Class<E> owner) {
    return new BasicMetaReference<>(name, target, owner);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull Class<?> getTargetClass() {
    return myTarget;
  }

  public @NotNull Class<E> getOwner() {
    return myOwner;
  }

  /** The element the reference of the element points at, found by the element's getter; null when there is none. */
  @SuppressWarnings("unchecked")
  public @Nullable T resolve(@NotNull E element) {
    return (T)BasicMetaProperty.read(element, "get" + myName);
  }

  @Override
  public String toString() {
    return myName;
  }
}
