// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** The grants of privileges on objects, in the order they were given; a value that is never changed in place. */
public final class Grants<T> implements Iterable<T> {
  private final Set<T> myGrants;

  public Grants(@NotNull Iterable<? extends T> grants) {
    Set<T> set = new LinkedHashSet<>();
    for (T g : grants) set.add(g);
    myGrants = Collections.unmodifiableSet(set);
  }

  public boolean isEmpty() {
    return myGrants.isEmpty();
  }

  public int size() {
    return myGrants.size();
  }

  /** These grants and the others. */
  public @NotNull Grants<T> with(@NotNull Iterable<? extends T> others) {
    List<T> all = new ArrayList<>(myGrants);
    for (T g : others) all.add(g);
    return new Grants<>(all);
  }

  /** The grants the condition keeps. */
  public @NotNull Grants<T> filter(@NotNull Predicate<? super T> condition) {
    List<T> kept = new ArrayList<>();
    for (T g : myGrants) if (condition.test(g)) kept.add(g);
    return new Grants<>(kept);
  }

  public @NotNull List<T> toList() {
    return new ArrayList<>(myGrants);
  }

  @Override
  public @NotNull Iterator<T> iterator() {
    return myGrants.iterator();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Grants<?> g && g.myGrants.equals(myGrants);
  }

  @Override
  public int hashCode() {
    return myGrants.hashCode();
  }

  @Override
  public String toString() {
    return myGrants.toString();
  }
}
