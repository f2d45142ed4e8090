// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StandardPatterns {
  public static StringPattern string() {
    return new StringPattern();
  }

  /** Accepts what any of the patterns accepts. */
  @SafeVarargs
  public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
    return new ElementPattern<>() {
      @Override
      public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) if (pattern.accepts(o, context)) return true;
        return false;
      }
    };
  }

  /** Accepts nothing. */
  public static <T> ElementPattern<T> alwaysFalse() {
    return new ElementPattern<>() {
      @Override
      public boolean accepts(Object o) {
        return false;
      }

      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return false;
      }
    };
  }
}
