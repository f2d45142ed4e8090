// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A spread of a type, {@code ...T}, as in an argument list. */
public class JSSpreadTypeImpl extends JSNestedTypeBaseImpl implements JSSpreadType {
  public JSSpreadTypeImpl(JSTypeSource source, JSType type) {
    super(source, type);
  }

  @Override
  protected JSType copyWith(JSType nestedType, JSTypeSource source) {
    return new JSSpreadTypeImpl(source, nestedType);
  }

  @Override
  protected String getTextPrefix() {
    return "...";
  }

  @Override
  public JSType getInnerType() {
    return getNestedType();
  }

  /** The type of one element of the spread value. */
  @Override
  public JSType getComponentType() {
    return getNestedType() instanceof JSArrayType ? ((JSArrayType)getNestedType()).getType() : getNestedType();
  }
}
