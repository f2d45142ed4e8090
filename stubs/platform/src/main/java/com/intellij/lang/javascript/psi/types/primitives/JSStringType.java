// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTemplateLiteralType;

/** The type {@code string}. */
public class JSStringType extends JSPrimitiveType {
  public JSStringType(boolean primitive, JSTypeSource source, JSTypeContext context) {
    super(primitive, source, context);
  }

  @Override
  protected JSType copyWithNewSource(JSTypeSource source) {
    return new JSStringType(isPrimitive(), source, getTypeContext());
  }

  @Override
  public String getPrimitiveName() {
    return "string";
  }

  @Override
  protected boolean isLiteralOfThis(JSType type) {
    return type instanceof JSStringLiteralTypeImpl || type instanceof JSTemplateLiteralType;
  }

  @Override
  public String getDefaultValue() {
    return "''";
  }
}
