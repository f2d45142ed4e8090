// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type with a decoration that changes nothing of what it means, as the optional mark of a parameter. */
public class JSDecoratedTypeImpl extends JSNestedTypeBaseImpl implements JSDecoratedType {
  public JSDecoratedTypeImpl(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSDecoratedTypeImpl(source, nestedType);
  }

  public JSType getType() {
    return getNestedType();
  }

  @Override
  public JSType getOriginalType() {
    return getNestedType();
  }
}
