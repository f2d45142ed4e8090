// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import com.intellij.util.Function;

/** A transformation for {@link JSType#transformTypeHierarchy} that makes each type strict or not. */
public class JSCopyWithStrictTransformer implements Function<JSType, JSType> {
  private final boolean myStrict;

  public JSCopyWithStrictTransformer(boolean strict) {
    myStrict = strict;
  }

  @Override
  public JSType fun(JSType type) {
    return type.copyWithStrict(myStrict);
  }
}
