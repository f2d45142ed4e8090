// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type alias used as a type: it stands for the aliased type. */
public class JSAliasTypeImpl extends JSNestedTypeBaseImpl {
  public JSAliasTypeImpl(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSAliasTypeImpl(source, nestedType);
  }

  /** The aliased type. */
  public JSType getAlias() {
    return getNestedType();
  }
}
