// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;

/** A transformation for {@link JSType#transformTypeHierarchy}: each type not ignored is expanded, then processed. */
public abstract class JSRecursiveExpandTransformer implements Function<JSType, JSType> {
  private final boolean myExpandNested;

  protected JSRecursiveExpandTransformer(boolean expandNested) {
    myExpandNested = expandNested;
  }

  protected boolean isIgnored(JSType type) {
    return false;
  }

  protected JSType expand(JSType type) {
    return type;
  }

  protected abstract JSType processExpanded(JSType type);

  @Override
  public JSType fun(JSType type) {
    if (isIgnored(type)) return type;
    JSType expanded = myExpandNested ? expand(type) : type;
    return processExpanded(expanded);
  }
}
