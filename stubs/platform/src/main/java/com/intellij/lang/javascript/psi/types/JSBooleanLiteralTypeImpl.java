// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;

/** The type of one boolean value. */
public class JSBooleanLiteralTypeImpl extends JSPrimitiveLiteralTypeImpl<Boolean> {
  public JSBooleanLiteralTypeImpl(Boolean value, boolean allowWidening, JSTypeSource source) {
    super(value, allowWidening, source);
  }

  @Override
  protected JSPrimitiveLiteralTypeImpl<Boolean> create(Boolean value, boolean allowWidening, JSTypeSource source) {
    return new JSBooleanLiteralTypeImpl(value, allowWidening, source);
  }

  @Override
  protected JSType createPrimitiveType(JSTypeSource source) {
    return new JSBooleanType(true, source, JSTypeContext.INSTANCE);
  }
}
