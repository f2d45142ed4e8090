// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A named key of a value; {@link #match} picks the value of the key whose name matches. */
public interface ValueKey<T> {
  String getName();

  static <T> BeforeIf<T> match(String name) {
    return new BeforeIf<>(name, null, false);
  }

  /** A matcher chain: {@code match(name).ifEq(key).thenGet(...)...orNull()}. */
  final class BeforeIf<T> {
    private final String myName;
    private final T myValue;
    private final boolean myMatched;

    private BeforeIf(String name, T value, boolean matched) {
      myName = name;
      myValue = value;
      myMatched = matched;
    }

    public <V> BeforeThen<T, V> ifEq(ValueKey<V> key) {
      return new BeforeThen<>(this, !myMatched && key.getName().equals(myName));
    }

    public T orNull() {
      return myValue;
    }
  }

  final class BeforeThen<T, V> {
    private final BeforeIf<T> myPrevious;
    private final boolean myMatches;

    private BeforeThen(BeforeIf<T> previous, boolean matches) {
      myPrevious = previous;
      myMatches = matches;
    }

    @SuppressWarnings("unchecked")
    public BeforeIf<T> thenGet(Supplier<? extends V> supplier) {
      if (!myMatches) return myPrevious;
      return new BeforeIf<>(myPrevious.myName, (T)supplier.get(), true);
    }
  }
}
