// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** The type of a rest parameter or element, {@code ...T[]}. */
public class JSRestTypeImpl extends JSNestedTypeBaseImpl implements JSRestType {
  public JSRestTypeImpl(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSRestTypeImpl(source, nestedType);
  }

  @Override
  protected String getTextPrefix() {
    return "...";
  }

  @Override
  public JSType getInnerType() {
    return getNestedType();
  }

  /** The iterable type the rest values are collected into. */
  public JSType getIterableType() {
    return getNestedType();
  }
}
