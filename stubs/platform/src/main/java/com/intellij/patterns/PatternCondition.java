// Stand-in of the host's API, written from this project's callers.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/** A named test that a pattern applies to the object it matches. */
public abstract class PatternCondition<T> {
  private final String myDebugMethodName;

  public PatternCondition(String debugMethodName) {
    myDebugMethodName = debugMethodName;
  }

  public abstract boolean accepts(T t, ProcessingContext context);

  @Override
  public String toString() {
    return myDebugMethodName;
  }
}
